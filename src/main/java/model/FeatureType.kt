/*
 * Pairs each submitted input with the server's input id. Callers match socket results and build
 * paths from id, never from the constant name.
 */
package model

/**
 * The verification inputs the SDK submits; id is the input id the server uses in its paths and in
 * the inputId of its socket results.
 */
enum class FeatureType(val id: String) {
    DOCUMENT("document-photo"),
    CUSTOM_DOCUMENT("custom-document-photo"),
    SELFIE("selfie-photo"),
    SELFIE_VIDEO("selfie-video"),
    VOICE_LIVENESS("voice-video"),
    PHONE_VERIFICATION("phone-ownership-validation"),
    EMAIL_VERIFICATION("email-ownership-validation"),
    E_SIGN("electronic-signature"),
    ADDITIONAL_CONSENT("additional-consents"),
    CONNECTION_DATA("connection-data")
}
