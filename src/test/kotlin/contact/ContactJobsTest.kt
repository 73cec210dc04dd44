/*
 * Runs the phone and email contact steps from the start screen through LaunchHelper, against a
 * started VerificationStub. The stub records each code it sends in `outbox` and each answer in
 * `verdicts`, as pairs of step id and error code, with null when accepted. Tests drive the
 * screens' views, move Robolectric's clock with `later` to end countdowns, and wrap each input in
 * `socketAnswered` so the server's reply has arrived before the next input. `start()` opens the
 * flow and leaves the phone screen ahead; `stop()` closes the launch, then the stub.
 */
package contact

import android.os.Looper
import app.koin.KoinContext
import app.socket.SocketManager
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.AttemptsExhaustedFragment
import com.bravirex.sdk_components.feature.email.email_submission.ValdeNorFragment
import com.bravirex.sdk_components.feature.email.email_validation.EmailVerificationFragment
import com.bravirex.sdk_components.feature.phonevalidation.fragment.PhoneInputFragment
import com.bravirex.sdk_components.feature.phonevalidation.fragment.SelectPhoneCodeFragment
import com.bravirex.sdk_components.feature.phonevalidation.fragment.SmsInputFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import com.bravirex.sdk_components.widget.PassCodeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.VerificationStub
import testing.LaunchHelper
import java.time.Duration

/**
 * The phone and email jobs, run from the start as a user would on the stand-in's flow-contact
 * (phone, then email, both optional). The stand-in "sends" each code to its outbox. The countdown
 * classes are instrumented so that their clock is Robolectric's, which the tests move on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.bravirex.sdk_components.feature.phonevalidation", "app.otp", "app.emailverification2"])
class ContactJobsTest {
    /**
     * Both are set in `start()`, fresh for each test.
     */
    private lateinit var stub: VerificationStub
    private lateinit var launch: LaunchHelper

    @Before
    fun start() {
        stub = VerificationStub().start()
        // Every test begins on StartVerificationFragment, whose primary button leads to the phone
        // step.
        launch = LaunchHelper.launch(stub, "stub-client-contact", "flow-contact")
        launch.waitFor<StartVerificationFragment>().view<View>(R.id.btnActionPrimary).performClick()
        // Debounced buttons ignore taps in the first second of the device's uptime
        later(1)
    }

    @After
    fun stop() {
        launch.close()
        stub.stop()
    }

    /**
     * `requireView` throws if the fragment has no view yet.
     */
    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    /**
     * Moves the main looper's clock forward and runs everything that falls due, including the
     * countdowns.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Shifts each digit up by one, with 9 wrapping to 0, so every position differs from the real
     * code; "1290" becomes "2301".
     */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    /** Types [number] on the phone screen and sends it; returns the SMS screen. */
    private fun sendSms(number: String): SmsInputFragment {
        val phone = launch.waitFor<PhoneInputFragment>()
        // The tests rely on this field holding the number without its dialling code.
        phone.view<EditText>(R.id.etPhone).setText(number)
        socketAnswered { phone.view<View>(R.id.btnActionPrimary).performClick() }
        return launch.waitFor<SmsInputFragment>()
    }

    /**
     * Runs [send] and waits until the SDK's socket has the server's answer to it, as it has long before
     * a user types the next code: a code entered earlier would meet that late answer.
     */
    private fun socketAnswered(send: () -> Unit) {
        // `!!` throws if no Koin context is current.
        val socket = KoinContext.getCurrentContext()!!.koin.get<SocketManager>()
        // The payload already on the socket is kept so the wait can tell it apart from the reply
        // to `send`.
        val before = socket.eventPayload.value
        send()
        launch.waitUntil(what = "the send's answer on the socket") {
            // `!==` compares identity, so a new reply counts even if its content matches the old
            // payload.
            val answer = socket.eventPayload.value
            val last = stub.verdicts.lastOrNull()
            // A new payload that is the server's last verdict, not a late one of an earlier input
            answer !== before && answer != null && last != null && answer.optString("id") == last.first &&
                answer.optJSONObject("error")?.optString("code") == last.second
        }
    }

    private fun enter(screen: Fragment, code: String) {
        // Sets the whole code at once; the tests rely on this alone submitting it, as the next
        // screen follows with no further tap.
        screen.view<PassCodeView>(R.id.pcvPassCode).enteredCode = code
    }

    /** Enters a wrong code and waits until the server refused it as the [nth] and the screen showed that. */
    private fun enterWrong(screen: Fragment, code: String, nth: Int) {
        socketAnswered { enter(screen, code) }
        launch.waitUntil(what = "wrong code $nth") {
            // The count must equal `nth` exactly, and the progress bar must be hidden, so the
            // screen has finished handling that refusal.
            stub.verdicts.count { it.second?.endsWith("wrongConfirmationCode") == true } == nth &&
                !screen.view<View>(R.id.pbProgress).isShown
        }
    }

    /** Skips the phone step and submits [typed] on the email screen; returns the code screen. */
    private fun submitEmail(typed: String): EmailVerificationFragment {
        // Skipping the phone step leads straight to the email entry screen.
        launch.waitFor<PhoneInputFragment>().view<View>(R.id.utvSkip).performClick()
        val entry = launch.waitFor<ValdeNorFragment>()
        entry.view<EditText>(R.id.etEmail).setText(typed)
        socketAnswered { entry.view<View>(R.id.tvActionPrimary).performClick() }
        return launch.waitFor<EmailVerificationFragment>()
    }

    @Test
    fun phoneEntryPicksTheDiallingCodeSendsAndResendsAfterTheCountdown() {
        val phone = launch.waitFor<PhoneInputFragment>()
        // The default dialling code comes with a trailing space.
        assertEquals("+52 ", phone.view<TextView>(R.id.tvPhoneCode).text.toString())
        // No resend before a code was sent; the screen says what it asks for
        assertFalse(phone.view<View>(R.id.btnActionSecondary).isShown)
        assertTrue(launch.screenTexts().containsAll(listOf(phone.getString(R.string.metamap_label_sms_check_action), phone.getString(R.string.metamap_label_phone_subtitle))))
        phone.view<View>(R.id.tvCountryCode).performClick()
        val picker = launch.waitFor<SelectPhoneCodeFragment>()
        assertTrue(picker.getString(R.string.metamap_label_select_dialing_code) in launch.screenTexts())
        val list = picker.view<RecyclerView>(R.id.rvPhoneCode)
        // `!!` throws if the row is not laid out yet, so the waits come first.
        fun row(i: Int) = (list.findViewHolderForAdapterPosition(i)!!.itemView as TextView)
        launch.waitUntil(what = "rows") { list.findViewHolderForAdapterPosition(1) != null }
        // The input's country, then the flow's IP-check countries
        assertTrue(row(0).text.contains("Mexico") && row(1).text.contains("Colombia"))
        // `false` filters the list without submitting the query.
        picker.view<SearchView>(R.id.svSearch).setQuery("colo", false)
        // The query leaves exactly one row, and it must be laid out before it is clicked.
        launch.waitUntil(what = "filtered rows") { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        row(0).performClick()

        assertEquals("+57 ", launch.waitFor<PhoneInputFragment>().view<TextView>(R.id.tvPhoneCode).text.toString())
        sendSms("3001234567")
        // The address is the number as typed, without the dialling code.
        assertEquals("3001234567", stub.outbox.single().address)

        // Going back reaches the phone screen while the countdown started by the first send is
        // still running.
        launch.activity.onBackPressedDispatcher.onBackPressed()
        val again = launch.waitFor<PhoneInputFragment>()
        again.view<EditText>(R.id.etPhone).setText("3001234567")
        // "00:5" means at least 50 and fewer than 60 seconds remain.
        launch.waitUntil(what = "countdown") { again.view<TextView>(R.id.tvResendTimer).text.startsWith("Resend the code in 00:5") }
        assertFalse(again.view<View>(R.id.btnActionSecondary).isShown)
        // Sixty seconds on the clock end the countdown.
        later(60)
        launch.waitUntil(what = "resend") { again.view<View>(R.id.btnActionSecondary).isShown }
        again.view<View>(R.id.btnActionSecondary).performClick()
        launch.waitFor<SmsInputFragment>()
        assertEquals(2, stub.outbox.size)
    }

    @Test
    fun theSmsCodeSentVerifiesAfterAWrongOneShowsTheHint() {
        val sms = sendSms("5512345678")
        assertTrue(sms.getString(R.string.metamap_label_enter_the_code) in launch.screenTexts())
        // The real code, read from the only message sent so far.
        val code = stub.outbox.single().code
        socketAnswered { enter(sms, wrong(code)) }
        val hint = sms.view<TextView>(R.id.tvErrorHint)
        launch.waitUntil(what = "error hint") { hint.isShown }
        assertEquals("phoneNumberWithConfirmationCode.wrongConfirmationCode", stub.verdicts.last().second)

        enter(sms, code)
        launch.waitFor<ValdeNorFragment>()
        // A null error means the server accepted the code.
        assertEquals("phone-ownership-validation" to null, stub.verdicts.last())
    }

    @Test
    fun theSmsLimitsBlockTheCodeThenExhaustTheStepWhereTheServerWould() {
        val sms = sendSms("5512345678")
        val wrongCode = wrong(stub.outbox.single().code)
        val hint = sms.view<TextView>(R.id.tvErrorHint)
        // Counts 1 to 5, each waited for, so no entry meets a late reply.
        repeat(5) { n -> enterWrong(sms, wrongCode, n + 1) }
        launch.waitUntil(what = "blocked") { hint.text == sms.getString(R.string.metamap_error_attempts_to_enter_code_have_been_exhausted) }
        // The code field is disabled once attempts are used up.
        assertFalse(sms.view<View>(R.id.pcvPassCode).isEnabled)

        val resend = sms.view<View>(R.id.btnActionPrimary)
        // Enough for the resend countdown to end.
        later(60)
        repeat(3) { n ->
            launch.waitUntil(what = "resend ${n + 1}") { resend.isShown }
            socketAnswered { resend.performClick() }
            // The first code is already in the outbox, so resend n makes the count n + 2, that is
            // 2, 3 and 4.
            launch.waitUntil(what = "code ${n + 2}") { stub.outbox.size == n + 2 && !sms.view<View>(R.id.pbProgress).isShown }
        }
        launch.waitUntil(what = "resend 4") { resend.isShown }
        // This fourth resend is not answered with a fifth code; it leads to the exhausted screen
        // instead.
        resend.performClick()
        launch.waitFor<AttemptsExhaustedFragment>()
        // The screens stopped at the server's limits: 4 codes, 5 wrong attempts, nothing refused for too many
        assertEquals(4, stub.outbox.size)
        assertTrue(stub.verdicts.none { it.second?.contains("tooMany") == true })
    }

    @Test
    fun emailEntryRefusesAMalformedAddressAndResendsOnlyAfterTheCoolDown() {
        launch.waitFor<PhoneInputFragment>().view<View>(R.id.utvSkip).performClick()
        val entry = launch.waitFor<ValdeNorFragment>()
        assertTrue(launch.screenTexts().containsAll(listOf(R.string.metamap_label_email_validation_action, R.string.metamap_label_email_subtitle, R.string.metamap_label_email_address).map(entry::getString)))
        // An address with no dot after the "@" is refused on the screen and never sent.
        entry.view<EditText>(R.id.etEmail).setText("user@example")
        entry.view<View>(R.id.tvActionPrimary).performClick()
        launch.waitUntil(what = "address refused") { entry.view<View>(R.id.tvInvalidEmailError).isShown }
        assertTrue(stub.outbox.isEmpty())

        // The trailing space is trimmed before sending, as the recorded address shows.
        entry.view<EditText>(R.id.etEmail).setText("user@example.com ")
        entry.view<View>(R.id.tvActionPrimary).performClick()
        launch.waitFor<EmailVerificationFragment>()
        assertEquals("user@example.com", stub.outbox.single().address)

        launch.activity.onBackPressedDispatcher.onBackPressed()
        val back = launch.waitFor<ValdeNorFragment>()
        val timer = back.view<TextView>(R.id.tvResendTimer)
        // The cool-down started by the first send is still running after going back.
        launch.waitUntil(what = "cool-down") { timer.isShown && timer.text.startsWith("Resend the code in 00:") }
        assertFalse(back.view<View>(R.id.btnResend).isShown)
        // Thirty seconds end the email cool-down, half the SMS one.
        later(30)
        launch.waitUntil(what = "resend") { back.view<View>(R.id.btnResend).isShown }
        // The trailing space still names the address the code went to
        assertEquals(back.getString(R.string.metamap_label_enter_code), back.view<TextView>(R.id.tvActionPrimary).text.toString())
        back.view<View>(R.id.btnResend).performClick()
        launch.waitFor<EmailVerificationFragment>()
        assertEquals(2, stub.outbox.size)
    }

    @Test
    fun theEmailCodeCountsAWrongCodeOnceAndTheCodeSentVerifies() {
        // Returns the code screen after the first code is sent.
        val screen = submitEmail("user@example.com")
        val code = stub.outbox.single().code
        socketAnswered { enter(screen, wrong(code)) }
        launch.waitUntil(what = "error") { screen.view<View>(R.id.tvError).isShown }

        // A recreated view does not count the same wrong code again: 4 wrong codes stay below the 5
        screen.parentFragmentManager.beginTransaction().detach(screen).commitNow()
        screen.parentFragmentManager.beginTransaction().attach(screen).setPrimaryNavigationFragment(screen).commitNow()
        val again = launch.waitFor<EmailVerificationFragment>()
        // Waits start at count 2, so they fail if the recreated view made the server count the
        // first wrong code again.
        repeat(3) { enterWrong(again, wrong(code), it + 2) }
        // The field is open again after the fourth wrong code, since the limit is five.
        launch.waitUntil(what = "field open") { again.view<View>(R.id.pcvPassCode).isEnabled }

        enter(again, code)
        // Any current screen other than the email code screen means the step was left.
        launch.waitUntil(what = "next step") { launch.currentScreen().let { it != null && it !is EmailVerificationFragment } }
        assertEquals("email-ownership-validation" to null, stub.verdicts.last())
    }

    @Test
    fun theEmailLimitsLeadToTheAttemptsExhaustedScreenWhereTheServerWould() {
        val screen = submitEmail("user@example.com")
        val resend = screen.view<View>(R.id.btnActionPrimary)
        // Each pass waits out the 30-second cool-down and resends, taking the outbox from 2 to 5
        // codes.
        repeat(4) { n ->
            later(30)
            launch.waitUntil(what = "resend ${n + 1}") { resend.isShown }
            socketAnswered { resend.performClick() }
            launch.waitUntil(what = "code ${n + 2}") { stub.outbox.size == n + 2 && !screen.view<View>(R.id.pbProgress).isShown }
        }
        later(30)
        // After five codes, the resend button stays hidden even after the cool-down.
        assertFalse(resend.isShown)
        val wrongCode = wrong(stub.outbox.last().code)
        repeat(4) { enterWrong(screen, wrongCode, it + 1) }
        // The fifth wrong code is entered without waiting, since the exhausted screen follows it.
        enter(screen, wrongCode)
        launch.waitFor<AttemptsExhaustedFragment>()
        // The screens stopped at the server's limits: 5 codes, 5 wrong attempts on the last, nothing refused for too many
        assertEquals(5, stub.outbox.size)
        assertTrue(stub.verdicts.none { it.second?.contains("tooMany") == true })
    }

    @Test
    fun optionalPhoneAndEmailStepsAreSkipped() {
        launch.waitFor<PhoneInputFragment>().view<View>(R.id.utvSkip).performClick()
        launch.waitFor<ValdeNorFragment>().view<View>(R.id.utvSkip).performClick()
        launch.waitUntil(what = "next step") { launch.currentScreen().let { it != null && it !is ValdeNorFragment } }
        // Each skipped step is recorded with "input.skipped"; connection-data verdicts are left
        // out of the comparison.
        assertEquals(
            listOf("phone-ownership-validation" to "input.skipped", "email-ownership-validation" to "input.skipped"),
            stub.verdicts.filter { it.first != "connection-data" }
        )
    }
}
