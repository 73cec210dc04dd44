/*
 * Runs the phone-number entry step of a verification flow: it renders the states of a shared
 * PhoneInputVM and sends user input and clicks back to it. onViewCreated wires the listeners,
 * subscribes handleState to the view model's LiveData, and then either restores the view model's
 * saved state or seeds it with a starting country. handleState either updates the views for the
 * state (visibility, colours, texts) or navigates to the next step, an error screen, SMS input or
 * the attempts-exhausted screen. Because the view model lives beyond the fragment, its state is
 * saved in onSaveInstanceState and restored in onViewCreated.
 */
package com.bravirex.sdk_components.feature.phonevalidation.fragment

import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import analytics.log as track
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravirex.metamap_sdk.R
import app.ui.binding.PhoneInputBinding
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBinding
import com.bravirex.sdk_components.featue_common.ui.common.AttemptsExhaustedFragment
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.feature.phonevalidation.vm.PhoneInputVM
import app.countries.CountryRepository
import app.analytics.events.SkippedEvent
import app.analytics.events.StartedEvent
import app.mapping.mapErrorScreenInput
import verification.navigation.NavigationAction
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import events.PhoneVerificationEvent
import app.media.toFlagEmoji
import app.media.setOnDebouncedClickListener

internal class PhoneInputFragment : BaseVerificationFragment(R.layout.metamap_fragment_phone_input) {
    companion object {
        /**
         * The "ARG_OPTIONAL" key must match the key isOptional reads from the arguments.
         */
        fun create(isOptional: Boolean): NavigationAction =
            NavigationAction(
                R.id.toPhoneInput,
                Bundle().apply { putBoolean("ARG_OPTIONAL", isOptional) }
            )
    }

    override val screenName = "phoneInput"

    /**
     * Read lazily, once arguments are attached; requireArguments throws if the fragment was built
     * without a bundle, and a missing key yields false.
     */
    private val isOptional: Boolean by lazy { requireArguments().getBoolean("ARG_OPTIONAL") }
    /**
     * Koin obtains this from the activity scope with saved-state support, so the same instance and
     * its last state outlive this fragment's view.
     */
    private val viewModel: PhoneInputVM by sharedStateViewModel()
    private val binding: PhoneInputBinding by FragmentViewBinding { fragment ->
        PhoneInputBinding.bind(fragment.requireView())
    }
    private val countryRepository by inject<CountryRepository>()

    /**
     * Maps each state to view changes or navigation; it runs again whenever the LiveData delivers
     * a value, including the replay of the latest value when the view is observed again.
     */
    private fun handleState(state: PhoneInputVM.State) {
        when (state) {
            is PhoneInputVM.State.SkipSuccess -> {
                navigator.navigateToNextStep()
            }
            is PhoneInputVM.State.SkipError -> {
                // LiveData hands its latest value to each new observer, so if SkipError were still
                // the current state it would navigate again after returning; reset runs before
                // navigating away.
                viewModel.reset()

                val skipError = state.error.type
                navigator.navigateTo(
                    BaseErrorFragment.createNavigation(
                        errorScreenInput = skipError.mapErrorScreenInput(requireContext())
                    )
                )
            }
            is PhoneInputVM.State.Loading -> {
                // Both buttons are hidden while loading, so a request cannot be submitted twice;
                // skip uses GONE, so it takes no space.
                binding.progressBar.visibility = View.VISIBLE
                binding.primaryButton.visibility = View.INVISIBLE
                binding.secondaryButton.visibility = View.INVISIBLE
                binding.errorText.visibility = View.INVISIBLE
                binding.resendTimerText.visibility = View.INVISIBLE
                binding.utvSkip.visibility = View.GONE
            }
            is PhoneInputVM.State.PhoneInput -> {
                updateSkipVisibility()

                binding.primaryButton.visibility = View.VISIBLE
                binding.primaryButton.isEnabled = true
                // The listener is set again on every PhoneInput state; each call replaces the
                // previous one.
                binding.primaryButton.setOnClickListener(::onSendClicked)

                binding.phoneContainer.setBackgroundResource(R.drawable.metamap_bg_new_secondary_button)
                binding.phoneInput.setTextColor(ContextCompat.getColor(requireContext(), R.color.metamap_secondary_text))
                binding.phoneCodeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.metamap_secondary_text))

                binding.resendTimerText.visibility = View.INVISIBLE
                binding.progressBar.visibility = View.INVISIBLE
                binding.errorText.visibility = View.INVISIBLE

                // For a dialing code of 52 this shows "+52 "; the trailing space separates it from
                // the digits.
                binding.phoneCodeText.text = "+${state.selectedCountry.dialingCode} "
                // setText triggers the TextWatcher added in onViewCreated, which passes these same
                // digits to onPhoneDigitsChanged.
                binding.phoneInput.setText(state.phoneDigits)
                // Puts the cursor after the last digit.
                binding.phoneInput.setSelection(state.phoneDigits.length)

                // Shows the flag from toFlagEmoji followed by the country code, e.g. a flag then "
                // MX".
                binding.countryCodeText.text = "${state.selectedCountry.code.toFlagEmoji()} ${state.selectedCountry.code}"
            }
            PhoneInputVM.State.None -> {
                updateSkipVisibility()
            }
            is PhoneInputVM.State.Error -> {
                updateSkipVisibility()

                binding.progressBar.visibility = View.INVISIBLE
                binding.primaryButton.visibility = View.VISIBLE

                binding.phoneContainer.setBackgroundResource(R.drawable.metamap_bg_red_stroke_rounded_corners)
                binding.phoneInput.setTextColor(ContextCompat.getColor(requireContext(), R.color.metamap_color_red))
                binding.phoneCodeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.metamap_color_red))

                // Send stays disabled during an error; the focus listener lets a focus on the
                // field re-submit its current text to the view model.
                binding.primaryButton.isEnabled = false
                binding.phoneInput.setOnFocusChangeListener(::onEditorFocusChanged)

                binding.errorText.setText(state.errorMessage)
                binding.errorText.visibility = View.VISIBLE
            }
            is PhoneInputVM.State.SmsSent -> {
                updateSkipVisibility()
                // The selected country is passed to the view model before navigating to SMS input
                // with the phone and country.
                viewModel.onCountryChanged(state.selectedCountry)
                navigator.navigateTo(SmsInputFragment.smsInputAction(state.phone, state.selectedCountry))
            }

            is PhoneInputVM.State.AttemptsExhausted -> {
                navigator.navigateTo(
                    AttemptsExhaustedFragment.createNavigation(
                        verificationType = AttemptsExhaustedFragment.VerificationType.PHONE_VERIFICATION_ATTEMPTS_EXHAUSTED
                    )
                )
            }

            is PhoneInputVM.State.Resend -> {
                updateSkipVisibility()

                binding.primaryButton.visibility = View.INVISIBLE
                binding.progressBar.visibility = View.INVISIBLE
                binding.errorText.visibility = View.INVISIBLE

                // An empty timeRemain means the countdown is over, so the resend button replaces
                // the timer; otherwise timeRemain, e.g. "0:30", is formatted into the resend
                // label.
                if (state.timeRemain != "") {
                    binding.secondaryButton.visibility = View.INVISIBLE
                    binding.resendTimerText.visibility = View.VISIBLE
                    binding.resendTimerText.text = String.format(getString(R.string.metamap_label_sms_check_resend), state.timeRemain)
                } else {
                    binding.secondaryButton.visibility = View.VISIBLE
                    binding.secondaryButton.setOnClickListener(::onResendClicked)
                    binding.resendTimerText.visibility = View.INVISIBLE
                }

                binding.phoneContainer.setBackgroundResource(R.drawable.metamap_bg_new_secondary_button)
                binding.phoneInput.setTextColor(ContextCompat.getColor(requireContext(), R.color.metamap_secondary_text))
                binding.phoneCodeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.metamap_secondary_text))

                binding.phoneCodeText.text = "+${state.selectedCountry.dialingCode} "
                binding.phoneInput.setText(state.phoneDigits)
                binding.phoneInput.setSelection(state.phoneDigits.length)

                binding.countryCodeText.text = "${state.selectedCountry.code.toFlagEmoji()} ${state.selectedCountry.code}"
            }
        }
    }

    /**
     * Only registered on phoneInput, which is why v is cast to TextView.
     */
    private fun onEditorFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            viewModel.onPhoneDigitsChanged((v as TextView).text.toString())

            // showSoftInput is skipped when the service lookup returns null.
            ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
                ?.showSoftInput(v, 0)
        }
    }

    private fun onSendClicked(v: View) {
        track(UserActionEvent(ClickedEvent(), screenName, "sendButton"))
        viewModel.submitPhone()
    }

    private fun onResendClicked(v: View) {
        // Resend goes through the same submitPhone call as send, but logs no click event.
        viewModel.submitPhone()
    }

    private fun onCountryPickClicked(v: View) {
        navigator.navigateTo(SelectPhoneCodeFragment.createAction())
    }

    /**
     * Returns false, so the editor's default handling of the action still runs; event is null for
     * IME actions.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Enter key or the "done" IME action moves focus away and hides the keyboard
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            // Moving focus to focusCatcher takes it away from phoneInput before the keyboard is
            // hidden through its window token.
            val focusCatcher = binding.focusCatcher
            focusCatcher.requestFocus()
            val imm =
                ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(focusCatcher.windowToken, 0)
        }
        return false
    }

    private fun setupSkipButton() {
        // Debounced, so rapid taps do not send several skip requests.
        binding.utvSkip.setOnDebouncedClickListener { view ->
            viewModel.skip()
            track(UserActionEvent(ClickedEvent(), screenName, "skipButton"))
            track(PhoneVerificationEvent(SkippedEvent()))
        }
    }

    private fun updateSkipVisibility() {
        // GONE when not optional, so the skip control takes no layout space.
        binding.utvSkip.visibility = if (isOptional)  View.VISIBLE else View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the view model's state is stored here; onViewCreated restores it.
        viewModel.saveState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)

        // savedInstanceState is null only on a fresh start, so the started event is not logged
        // again after recreation.
        if (savedInstanceState == null) {
            track(PhoneVerificationEvent(StartedEvent()))
        }

        setupSkipButton()

        // Tied to the view lifecycle, so updates stop when the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) { handleState(it) }

        binding.countryCodeText.setOnClickListener(::onCountryPickClicked)

        var inputEditText = binding.phoneInput

        inputEditText.setOnEditorActionListener(::onEditorAction)

        // Only afterTextChanged forwards the text; the other two callbacks are required by
        // TextWatcher and do nothing.
        inputEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onPhoneDigitsChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The default country is applied only when nothing was restored and the view model has no
        // state or None, so an existing state is not overwritten.
        if (!viewModel.restoreSavedState() &&
            (viewModel.state.value == null || viewModel.state.value == PhoneInputVM.State.None)
        ) {
            // Uses the first input whose countryCode resolves to a known country, then the
            // repository default; if both are null the method returns and no country is set.
            val defaultCountry = verificationViewModel.inputs
                .filter { it.inputData?.countryCode != null }
                .mapNotNull { input ->
                    countryRepository.findCountry(input.inputData?.countryCode)
                }
                .firstOrNull()
                ?: countryRepository.getDefaultCountry()
                ?: return

            viewModel.onCountryChanged(defaultCountry)
        }
    }
}
