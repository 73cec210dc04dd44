/*
 * Holds a nullable verification id that stays null until a caller assigns it.
 */
package app.countries

internal class VerificationIdHolder {
    var verificationId: String? = null
}
