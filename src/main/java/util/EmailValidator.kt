/*
 * Delegates to the isValidEmail extension, so both checks always agree.
 */
package util

import app.media.isValidEmail

/** The store's email check: the same address rule as the verification's email step. */
object EmailValidator {
    fun isValid(email: String): Boolean = email.isValidEmail()
}
