/*
 * Each constant carries a fixed string id that differs from its name, e.g. SELFIE_VIDEO reports
 * selfieVideo.
 */
package biometry

/**
 * The biometric steps a flow can ask for; id is the name analytics events report.
 */
enum class BiometryType(val id: String) {
    SELFIE("selfie"),
    SELFIE_VIDEO("selfieVideo"),
    VOICE_LIVENESS("voiceLiveness")
}
