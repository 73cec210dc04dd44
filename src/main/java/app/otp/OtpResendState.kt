package app.otp

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Counters live in SavedStateHandle, so they outlive the ViewModel's process being recreated.
 */
class OtpResendState(private val savedState: SavedStateHandle) : ViewModel() {
    /**
     * ARG_COOL_DOWN, in milliseconds, must already be in the saved state; a missing value throws
     * here. The screens' arguments put it as an Int.
     */
    private val cooldownMillis: Long = savedState.get<Int>(ARG_COOL_DOWN)!!.toLong()

    /**
     * The flow's code attempt limit from ARG_ATTEMPT_LIMIT, else MAX_CODE_ATTEMPT_COUNT.
     */
    private val codeAttemptLimit: Int = savedState.get<Int>(ARG_ATTEMPT_LIMIT) ?: MAX_CODE_ATTEMPT_COUNT

    private fun setOtpSuccessShown(value: Boolean) {
        savedState.set(ARG_OTP_SUCCESS_SHOWN, value)
    }

    fun setLastResend(value: Long) {
        savedState.set(ARG_LAST_RESEND, value)
    }

    fun setLastEmail(value: String?) {
        savedState.set(ARG_LAST_EMAIL, value)
    }

    fun setResendCount(value: Int) {
        // Out-of-range values are silently dropped, so incrementing at the limit leaves the count
        // at 5.
        if (value !in 0..MAX_RESEND_COUNT) return
        savedState.set(ARG_RESEND_COUNT, value)
    }

    /**
     * Starts cooldown after code has been successfully sent
     */
    fun startCooldown() = setLastResend(System.currentTimeMillis() + cooldownMillis)

    /**
     * Sets whether OTP success message has been shown to user
     */
    fun markOtpSuccessShown(shown: Boolean) = setOtpSuccessShown(shown)

    fun getCodeAttemptCount(): Int = savedState.get(ARG_CODE_ATTEMPT_COUNT) ?: 0

    fun isCodeAttemptLimitReached(): Boolean = getCodeAttemptCount() >= codeAttemptLimit

    fun getAttemptLimit(): Int = codeAttemptLimit

    /**
     * @return time in millis until which resending is on cooldown
     */
    fun getLastResend(): Long = savedState.get(ARG_LAST_RESEND) ?: 0

    fun getLastEmail(): String? = savedState.get(ARG_LAST_EMAIL)

    /**
     * @return Whether OTP success message has been shown for last verification code sent
     */
    fun isOtpSuccessShown(): Boolean = savedState.get(ARG_OTP_SUCCESS_SHOWN) ?: false

    /**
     * @return Count of resend requests happened so far
     */
    fun getResendCount(): Int = savedState.get(ARG_RESEND_COUNT) ?: 0

    /**
     * Equality is enough because setResendCount never stores more than MAX_RESEND_COUNT.
     */
    fun isResendLimitReached(): Boolean = getResendCount() == MAX_RESEND_COUNT

    fun incrementCodeAttemptCount() = setCodeAttemptCount(getCodeAttemptCount() + 1)

    fun incrementResendCount() = setResendCount(getResendCount() + 1)

    fun setCodeAttemptLimit() = setCodeAttemptCount(codeAttemptLimit)

    /**
     * The server refused another code: the resend limit counts as reached, by that error.
     */
    fun setResendLimit() {
        savedState.set(ARG_RESEND_ERROR, true)
        setResendCount(MAX_RESEND_COUNT)
    }

    fun hasResendError(): Boolean = savedState.get(ARG_RESEND_ERROR) ?: false

    /**
     * Action after another verification code has been successfully sent
     */
    fun onCodeSent() {
        // A new code resets the attempt counter, counts one more resend, and pushes the deadline
        // forward by cooldownMillis.
        resetCodeAttemptCount()
        incrementResendCount()
        startCooldown()
    }

    /**
     * Action after another verification code has been requested for some email
     */
    fun sendCodeTo(email: String) {
        // Stored before counting, so getLastEmail names the address of the latest code.
        setLastEmail(email)
        onCodeSent()
    }

    /**
     * @return Whether enough time has passed since last resend attempt
     */
    fun isCooldownOver() = System.currentTimeMillis() > getLastResend()

    fun resetCodeAttemptCount() = setCodeAttemptCount(0)

    fun setCodeAttemptCount(value: Int) {
        if (value !in 0..codeAttemptLimit) return
        savedState.set(ARG_CODE_ATTEMPT_COUNT, value)
    }

    companion object {
        internal const val ARG_COOL_DOWN = "ARG_COOL_DOWN"
        private const val ARG_ATTEMPT_LIMIT = "ARG_ATTEMPT_LIMIT"
        private const val ARG_RESEND_ERROR = "ARG_RESEND_ERROR"
        private const val ARG_CODE_ATTEMPT_COUNT = "ARG_CODE_ATTEMPT_COUNT"
        private const val ARG_LAST_RESEND = "ARG_LAST_RESEND"
        private const val ARG_LAST_EMAIL = "ARG_LAST_EMAIL"
        private const val ARG_RESEND_COUNT = "ARG_RESEND_COUNT"
        private const val ARG_OTP_SUCCESS_SHOWN = "ARG_OTP_SUCCESS_SHOWN"
        private const val MAX_CODE_ATTEMPT_COUNT = 3
        private const val MAX_RESEND_COUNT = 5
    }
}
