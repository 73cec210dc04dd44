/*
 * Lets the user type the SMS code sent to a phone number, checks it through SmsCodeInputViewModel,
 * and shows a countdown before another SMS can be requested. The phone digits and country come in
 * through the Bundle built by smsInputAction. They are then passed to every verify and send call.
 * Each state the view model emits goes through applyState, which sets the code field, progress
 * bar, error hint and resend button. The resend countdown is kept in PhoneInputVM, which is shared
 * with the activity. It is saved in onSaveInstanceState and restored in onViewCreated, so the
 * timer survives recreation.
 */
package com.bravirex.sdk_components.feature.phonevalidation.fragment

import analytics.EventLogger
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.bravirex.metamap_sdk.R
import app.ui.binding.PassCodeBinding
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBinding
import com.bravirex.sdk_components.feature.phonevalidation.vm.PhoneInputVM
import com.bravirex.sdk_components.featue_common.ui.common.AttemptsExhaustedFragment
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import events.PhoneVerificationEvent
import events.SmsResendEvent
import verification.navigation.NavigationAction
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import passcode.hideKeyboard
import app.phoneverification3.SmsCodeInputViewModel
import app.analytics.events.ProcessedEvent

internal class SmsInputFragment : BaseVerificationFragment(R.layout.metamap_fragment_sms_input) {

    companion object {

        private const val ARG_PHONE_DIGITS = "ARG_PHONE_DIGITS"
        private const val ARG_COUNTRY = "ARG_COUNTRY"

        /**
         * The Bundle keys here must match the ones the lazy phoneDigits and country properties
         * read, or the country lookup fails on first use.
         */
        fun smsInputAction(phoneDigits: String, selectedCountry: Country): NavigationAction {
            return NavigationAction(
                R.id.toSmsInput,
                Bundle().apply {
                    putString(ARG_PHONE_DIGITS, phoneDigits)
                    putParcelable(ARG_COUNTRY, selectedCountry)
                }
            )
        }
    }

    override val screenName = "phoneInput"
    /**
     * Bound lazily from requireView(), so it must only be touched between onViewCreated and the
     * view's destruction.
     */
    private val binding: PassCodeBinding by FragmentViewBinding { fragment ->
        PassCodeBinding.bind(fragment.requireView())
    }
    /**
     * A missing argument becomes an empty string instead of throwing.
     */
    private val phoneDigits: String by lazy { requireArguments().getString(ARG_PHONE_DIGITS, "") }
    /**
     * The non-null assertion throws if the fragment was opened without going through
     * smsInputAction.
     */
    private val country: Country by lazy { requireArguments().getParcelable<Country>(ARG_COUNTRY)!! }
    private val viewModel: SmsCodeInputViewModel by viewModel()
    /**
     * Scoped to the activity, so the countdown it holds is shared with the phone-input screen and
     * outlives this fragment's view.
     */
    private val phoneInputVM: PhoneInputVM by sharedStateViewModel()

    /**
     * While a remaining time is present, the countdown label takes the resend button's place;
     * otherwise the button returns and the label hides.
     */
    private fun updateResendTimer(remainingTime: String) {
        if (remainingTime != "") {
            binding.primaryButton.visibility = View.INVISIBLE
            binding.resendTimer.apply {
                visibility = View.VISIBLE
                text = getString(R.string.metamap_label_sms_check_resend).format(remainingTime)
            }
        } else {
            binding.primaryButton.visibility = View.VISIBLE
            binding.resendTimer.visibility = View.INVISIBLE
        }
    }

    // Falls back to the unformatted number when formatting fails.
    private fun formatPhone(selectedCountry: Country, phoneDigits: String): String {
        // Non-digits are stripped before the dialing code is prefixed, so with dialing code "1"
        // and digits "(555) 0100" the input is "+15550100".
        return try {
            PhoneNumberUtils.formatNumber(
                "+${selectedCountry.dialingCode}${phoneDigits.filter { it.isDigit() }}",
                selectedCountry.code
            )
        } catch (e: Exception) {
            "+${selectedCountry.dialingCode}${phoneDigits.filter { it.isDigit() }}"
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreSavedState in onViewCreated so the shared countdown survives process
        // or configuration recreation.
        phoneInputVM.saveState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is reset only on a fresh start, so a recreated view keeps the code-entry
        // state it had.
        if (savedInstanceState == null) {
            viewModel.reset()
        }

        phoneInputVM.restoreSavedState()
        viewModel.state.observe(viewLifecycleOwner, this::applyState)
        // Observed once per view, not on every state change
        phoneInputVM.counter.observe(viewLifecycleOwner) { updateResendTimer(it) }
        // Any edit hides the previous error, and verification starts only once every symbol is
        // filled.
        binding.pcvPassCode.setOnChangeListener { code, filled ->
            binding.errorHint.isInvisible = true
            if (filled) {
                binding.pcvPassCode.hideKeyboard()
                viewModel.verifySmsCode(code, phoneDigits, country)
            }
        }

        binding.primaryButton.setOnClickListener {
            // Up to the fourth SMS another one is sent and the resend is logged, the limit
            // PhoneInputVM applies; after it the flow moves to the attempts-exhausted screen.
            if (viewModel.getRemainingResends() <= 3) {
                EventLogger.log(PhoneVerificationEvent(SmsResendEvent()))
                viewModel.sendSms(country, phoneDigits)
            } else {
                navigator.navigateTo(
                    AttemptsExhaustedFragment.createNavigation(
                        AttemptsExhaustedFragment.VerificationType.PHONE_VERIFICATION_ATTEMPTS_EXHAUSTED
                    )
                )
            }
        }
    }

    private fun applyState(state: SmsCodeInputViewModel.SmsCodeInputState?) {
        // A null state is handled the same as idle, so the field is usable before the view model
        // emits anything.
        when (state) {
            null,
            is SmsCodeInputViewModel.SmsCodeInputState.IdleState -> {
                binding.progressBar.visibility = View.INVISIBLE
                resetPassCodeView()
            }
            SmsCodeInputViewModel.SmsCodeInputState.CodeSentState -> {
                binding.progressBar.visibility = View.INVISIBLE
                resetPassCodeView()
                // The counter key is the dialing code and digits joined without a plus, e.g. "1"
                // and "5550100" give "15550100".
                phoneInputVM.resetCounter("${country.dialingCode}$phoneDigits")
            }
            // The field is locked and greyed out while a request is in flight, so a second
            // verification cannot start.
            SmsCodeInputViewModel.SmsCodeInputState.LoadingState -> {
                binding.pcvPassCode.isEnabled = false
                binding.pcvPassCode.isEnabled = false
                binding.pcvPassCode.isClickable = false
                binding.pcvPassCode.setSymbolColorRes(R.color.metamap_view_element)
                binding.progressBar.visibility = View.VISIBLE
            }
            is SmsCodeInputViewModel.SmsCodeInputState.ErrorState -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.pcvPassCode.setSymbolColorRes(R.color.metamap_color_red)
                binding.pcvPassCode.isEnabled = true
                binding.pcvPassCode.isClickable = true
                binding.pcvPassCode.setOnClickListener {
                    resetPassCodeView()
                }
                binding.errorHint.isVisible = true
                if (state.timeBeforeNextTry != "") {
                    binding.primaryButton.visibility = View.INVISIBLE
                    binding.resendTimer.apply {
                        visibility = View.VISIBLE
                        text =
                            getString(R.string.metamap_label_sms_check_resend)
                                .format(state.timeBeforeNextTry)
                    }
                } else {
                    binding.primaryButton.visibility = View.VISIBLE
                    binding.resendTimer.visibility = View.INVISIBLE
                }

                binding.errorHint.apply {
                    isVisible = true
                    text = getString(state.errorId)
                }

            }
            is SmsCodeInputViewModel.SmsCodeInputState.SmsInputState -> Unit
            is SmsCodeInputViewModel.SmsCodeInputState.VerifiedState -> {
                // The processed event is logged before navigation, while the fragment is still
                // attached.
                EventLogger.log(PhoneVerificationEvent(ProcessedEvent()))
                navigator.navigateToNextStep()
            }
            is SmsCodeInputViewModel.SmsCodeInputState.BlockedState -> {
                binding.progressBar.visibility = View.INVISIBLE
                binding.pcvPassCode.setSymbolColorRes(R.color.metamap_color_red)
                binding.pcvPassCode.isEnabled = false
                binding.pcvPassCode.isClickable = false
                binding.primaryButton.visibility = View.VISIBLE
                binding.resendTimer.visibility = View.INVISIBLE

                binding.errorHint.apply {
                    isVisible = true
                    setText(R.string.metamap_error_attempts_to_enter_code_have_been_exhausted)
                }
            }
        }

        // Rebuilt on every state change from the arguments, so it always shows the number the code
        // was sent to.
        binding.subtitle.text =
            getString(R.string.metamap_label_sms_check_sent) +
                " ${formatPhone(country, phoneDigits)}"

        // The countdown's current value is applied again over the state's buttons
        phoneInputVM.counter.value?.let { updateResendTimer(it) }
    }

    /**
     * Also removes the tap-to-clear listener that the error state installs, so taps on a normal
     * field do nothing extra.
     */
    private fun resetPassCodeView() {
        binding.pcvPassCode.clearEnteredCode()
        binding.pcvPassCode.setOnClickListener(null)
        binding.pcvPassCode.isEnabled = true
        binding.pcvPassCode.isClickable = true
        binding.pcvPassCode.setSymbolColorRes(R.color.metamap_view_element)
    }
}
