/*
 * Checks OtpResendState, the counters behind the email code screens, which reads its attempt limit
 * and cool-down from a SavedStateHandle. Also checks trackCoolDown, the suspend countdown those
 * screens run. Sending a code starts the cool-down and records the address. Each wrong code bumps
 * an attempt count, and each onCodeSent both resets that count and counts toward the resend limit.
 */
package app.otp

import androidx.lifecycle.SavedStateHandle
import app.emailverification2.trackCoolDown
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The email screens' code rules: the counters seeded from the screens' arguments (an Int
 * cool-down in ms and the flow's attempt limit), resend gating and the "mm:ss" cool-down.
 */
@RunWith(RobolectricTestRunner::class)
class OtpResendStateTest {
    /**
     * Seeds the handle under the argument keys the state reads. The defaults match the 5 attempts
     * and 30 000 ms carried by the join-room email step.
     */
    private fun state(attemptLimit: Int = 5, coolDownMs: Int = 30_000) = OtpResendState(
        SavedStateHandle(mapOf("ARG_IS_OPTIONAL" to true, "ARG_ATTEMPT_LIMIT" to attemptLimit, "ARG_COOL_DOWN" to coolDownMs))
    )

    @Test
    fun aSentCodeLocksResendUntilTheCoolDownEndsAndTheAttemptsStopAtTheFlowsLimit() {
        val otp = state()
        assertTrue(otp.isCooldownOver())
        val before = System.currentTimeMillis()
        otp.sendCodeTo("user@example.com")
        assertFalse(otp.isCooldownOver())
        // getLastResend holds the moment the cool-down ends, the send time plus 30 000 ms, so it
        // is bounded by the clock readings before and after the send.
        assertTrue(otp.getLastResend() in before + 30_000..System.currentTimeMillis() + 30_000)
        assertEquals("user@example.com", otp.getLastEmail())

        // With a limit of 5, four wrong codes leave one try and the fifth reaches the limit.
        repeat(4) { otp.incrementCodeAttemptCount() }
        assertFalse(otp.isCodeAttemptLimitReached())
        otp.incrementCodeAttemptCount()
        assertTrue(otp.isCodeAttemptLimitReached())
        // Once reached, another wrong code keeps the limit reached
        otp.incrementCodeAttemptCount()
        assertTrue(otp.isCodeAttemptLimitReached())
        assertEquals(5, otp.getAttemptLimit())

        // A new code gives the attempts back
        otp.onCodeSent()
        assertFalse(otp.isCodeAttemptLimitReached())
    }

    @Test
    fun resendsStopAfterFiveCodesAndTheServersRefusalCountsAsAResendError() {
        val sent = state()
        repeat(4) { sent.onCodeSent() }
        assertFalse(sent.isResendLimitReached())
        sent.onCodeSent()
        assertTrue(sent.isResendLimitReached())
        // Reaching the limit by counting sends is not an error. setResendLimit, for the server's
        // refusal, forces the limit and also flags the error.
        assertFalse(sent.hasResendError())

        val refused = state()
        refused.onCodeSent()
        refused.setResendLimit()
        assertTrue(refused.isResendLimitReached())
        assertTrue(refused.hasResendError())

        val locked = state(attemptLimit = 3)
        // setCodeAttemptLimit forces the locked state without any wrong codes having been counted.
        locked.setCodeAttemptLimit()
        assertTrue(locked.isCodeAttemptLimitReached())
    }

    @Test
    fun theCoolDownCountsDownAsMinutesAndSecondsThenFinishesUnlessCancelled() = runBlocking {
        val ticks = mutableListOf<String>()
        var finished = 0
        // With 2 500 ms left the first tick shows the whole seconds remaining, 00:02, and the next
        // shows 00:01. trackCoolDown returns only after it has called onFinish once.
        trackCoolDown(System.currentTimeMillis() + 2_500, { ticks += it }, { finished++ })
        // One tick a second, from the time left: "00:02", "00:01" (and "00:00" on a slow machine)
        assertEquals(listOf("00:02", "00:01"), ticks.take(2))
        assertEquals(ticks.sortedDescending(), ticks)
        assertEquals(1, finished)

        // UNDISPATCHED runs the countdown up to its first suspension before cancel. finished
        // staying at 1 until the next call shows that a cancelled countdown never calls onFinish.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { trackCoolDown(System.currentTimeMillis() + 5_000, {}, { finished++ }) }
        job.cancel()
        job.join()
        val count = ticks.size
        // An end time already in the past adds no tick and calls onFinish at once, bringing
        // finished to 2.
        trackCoolDown(System.currentTimeMillis() - 1, { ticks += it }, { finished++ })
        assertEquals(count, ticks.size)
        assertEquals(2, finished)
    }
}
