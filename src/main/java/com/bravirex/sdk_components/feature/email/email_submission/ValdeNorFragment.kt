/*
 * Runs the email entry step of a verification flow: it takes an email, shows each state emitted by
 * ValdeNorVm, and leaves for code entry, the next step or an error screen. OtpResendState, shared
 * with the code screen, holds the last email, the resend limit and the cool-down. showResend reads
 * these three and decides what the primary button and the resend button show and do. Editing the
 * text resets the view model, and the Done key acts as a tap on the primary button. The arguments
 * must come from createNavigation, because the lazy fields read them through requireArguments.
 */
package com.bravirex.sdk_components.feature.email.email_submission

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.analytics.events.StartedEvent
import app.emailverification2.trackCoolDown
import app.mapping.mapErrorScreenInput
import app.verification3.VerificationError
import analytics.EventLogger
import com.bravirex.metamap_sdk.R
import app.ui.binding.EmailEntryBinding
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBindingDelegate
import com.bravirex.sdk_components.feature.email.email_validation.EmailVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import app.media.setOnDebouncedClickListener
import app.otp.OtpResendState
import valdenor.ValdeNorVm
import valdenor.ValdeNorVm.ValdeNorState.Error as ErrorState
import valdenor.ValdeNorVm.ValdeNorState.IdleState
import valdenor.ValdeNorVm.ValdeNorState.InvalidEmailState
import valdenor.ValdeNorVm.ValdeNorState.LoadingState
import valdenor.ValdeNorVm.ValdeNorState.SkippedState
import valdenor.ValdeNorVm.ValdeNorState.Success as SuccessState
import events.EmailVerificationEvent
import events.EmailSentEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import passcode.hideKeyboard
import verification.navigation.NavigationAction

internal class ValdeNorFragment : BaseVerificationFragment(R.layout.metamap_fragment_email_submission) {

    /**
     * requireArguments throws when the fragment has no arguments. If a key is absent, the Bundle
     * getters return false or 0.
     */
    private val isOptional by lazy { requireArguments().getBoolean(ARG_IS_OPTIONAL) }
    private val attemptLimit by lazy { requireArguments().getInt(ARG_ATTEMPT_LIMIT) }
    private val coolDown by lazy { requireArguments().getInt(ARG_COOL_DOWN) }

    /**
     * The binding is built from requireView, so it only works while the fragment's view exists,
     * from onViewCreated onward.
     */
    private val binding by FragmentViewBindingDelegate { fragment ->
        EmailEntryBinding.bind(fragment.requireView())
    }

    private val viewModel by viewModel<ValdeNorVm>()
    /**
     * The code counters shared with the code screen; their saved state starts from this
     * fragment's arguments.
     */
    private val stateViewModel by sharedStateViewModel<OtpResendState>(state = { requireArguments() })

    /**
     * Holds the running cool-down countdown. showResend uses it to avoid starting a second
     * countdown, and cancels it once the limit is reached or the cool-down ends.
     */
    private var resendJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null savedInstanceState means this is the first creation. A view rebuilt from saved
        // state does not log the start event again.
        if (savedInstanceState == null) {
            EventLogger.log(EmailVerificationEvent(StartedEvent()))
        }

        setupListeners()

        observeState()
    }

    private fun observeState() {
        // Collection runs only while the view lifecycle is at least started. Each emitted state
        // redraws the screen or navigates away.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.getState().collect { state ->
                when (state) {
                    is IdleState -> showIdle()
                    is InvalidEmailState -> {
                        showInvalidEmail(getString(VerificationError.INVALID_EMAIL.subtitle))
                    }
                    is LoadingState -> showLoading()
                    is ErrorState -> showError(state.error.type)
                    is SuccessState -> navigateToVerification(state.email)
                    is SkippedState -> navigator.navigateToNextStep()
                }
            }
        }
    }

    private fun navigateToVerification(email: String) {
        // The email is recorded in the shared counters before navigating, so the code screen gets
        // it together with the attempt limit and cool-down arguments.
        stateViewModel.sendCodeTo(email)
        viewModel.reset()
        navigator.navigateTo(EmailVerificationFragment.createArguments(email, attemptLimit, coolDown))
    }

    private fun setupListeners() {
        binding.utvSkip.setOnDebouncedClickListener {
            viewModel.skip()
            EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "skipButton"))
        }
        // Every edit resets the view model. While idle, showIdle runs again, which hides a stale
        // error and recomputes the primary label, since that label depends on whether the field
        // matches the last email.
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val currentState = viewModel.getState().value
                if (currentState is IdleState) { // hide the error if user is editing the field
                    showIdle()
                }
                viewModel.reset()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) =
                Unit

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) =
                Unit
        })
        // Done goes through performClick, so the keyboard runs whatever click listener showResend
        // last installed on the primary button.
        binding.etEmail.setOnEditorActionListener { view, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    view.hideKeyboard()
                    binding.tvActionPrimary.performClick()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * showIdle runs first because it hides the error text. Setting the message afterward keeps it
     * visible.
     */
    private fun showInvalidEmail(error: String) {
        showIdle()
        binding.invalidEmailErrorText.text = error
        binding.invalidEmailErrorText.visibility = View.VISIBLE
    }

    /**
     * Restores the idle controls. When the resend limit is reached, it shows the too-many-resends
     * message and disables the field, so no new email can be typed.
     */
    private fun showIdle() {
        binding.progressBar.visibility = View.INVISIBLE
        binding.utvSkip.visibility = if (isOptional) View.VISIBLE else View.GONE
        showResend()
        if (stateViewModel.isResendLimitReached()) {
            binding.invalidEmailErrorText.text = getString(VerificationError.EMAIL_TOO_MANY_RESENDS.subtitle)
            binding.invalidEmailErrorText.visibility = View.VISIBLE
            binding.etEmail.isEnabled = false
        } else {
            binding.invalidEmailErrorText.visibility = View.INVISIBLE
            binding.etEmail.isEnabled = true
        }
    }

    /**
     * If the step is optional, skip becomes INVISIBLE rather than GONE, so it keeps its space in
     * the layout during loading.
     */
    private fun showLoading() {
        binding.invalidEmailErrorText.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE
        binding.utvSkip.visibility = if (isOptional) View.INVISIBLE else View.GONE
        binding.tvActionPrimary.visibility = View.INVISIBLE
        binding.btnResend.visibility = View.INVISIBLE
        binding.etEmail.isEnabled = false
    }

    /**
     * The two input errors appear inline. INPUT_LOCKED moves on to the next step. Every other
     * error resets the view model and opens the shared error screen.
     */
    private fun showError(error: VerificationError) {
        when (error) {
            VerificationError.INVALID_EMAIL,
            VerificationError.EMAIL_TOO_MANY_RESENDS -> {
                val message = getString(error.subtitle)
                showInvalidEmail(message)
            }
            VerificationError.INPUT_LOCKED -> {
                navigator.navigateToNextStep()
            }
            else -> {
                viewModel.reset()
                navigator.navigateTo(BaseErrorFragment.createNavigation(error.mapErrorScreenInput(requireContext())))
            }
        }
    }

    /**
     * The cases are checked in order: limit reached, then cool-down still running, then cool-down
     * over. Only the first that matches sets up the buttons.
     */
    private fun showResend() {
        binding.tvActionPrimary.visibility = View.VISIBLE
        binding.invalidEmailErrorText.visibility = View.INVISIBLE
        binding.resendTimerText.visibility = View.INVISIBLE
        val email = stateViewModel.getLastEmail()
        val emailSame = email == binding.etEmail.text.toString().trim()
        when {
            // With the limit reached, nothing can be resent. The countdown stops, and the primary
            // button only opens code entry for the stored email.
            stateViewModel.isResendLimitReached() -> {
                resendJob?.cancel()
                resendJob = null
                binding.btnResend.visibility = View.INVISIBLE
                binding.tvActionPrimary.text = getString(R.string.metamap_label_enter_code)
                binding.tvActionPrimary.setOnDebouncedClickListener {
                    EventLogger.log(EmailVerificationEvent(EmailSentEvent()))
                    EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "sendButton"))
                    navigator.navigateTo(EmailVerificationFragment.createArguments(email!!, attemptLimit, coolDown))
                }
            }
            // This branch runs until the cool-down is over. It shows the timer, and the primary
            // action submits nothing: it either opens code entry for the stored email or shows
            // the resend-locked error.
            !stateViewModel.isCooldownOver() -> {
                binding.btnResend.visibility = View.INVISIBLE
                binding.resendTimerText.visibility = View.VISIBLE
                binding.tvActionPrimary.text = getString(
                    if (emailSame) {
                        R.string.metamap_label_enter_code
                    } else {
                        R.string.metamap_primary_action_title_email_submission_fragment
                    }
                )
                binding.tvActionPrimary.setOnDebouncedClickListener {
                    if (emailSame) {
                        navigator.navigateTo(
                            EmailVerificationFragment.createArguments(
                                email!!,
                                attemptLimit,
                                coolDown,
                            )
                        )
                    } else {
                        binding.invalidEmailErrorText.visibility = View.VISIBLE
                        binding.invalidEmailErrorText.setText(R.string.metamap_email_error_resend_locked)
                    }
                }
                // A countdown from an earlier call is still running. The buttons were just
                // refreshed above, so no new coroutine is needed.
                if (resendJob?.isActive == true) {
                    return
                }
                // Counts down the cool-down and refreshes the buttons when it ends
                resendJob = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    trackCoolDown(
                        coolDownUntil = stateViewModel.getLastResend(),
                        onEachSecond = {
                            binding.resendTimerText.text =
                                String.format(getString(R.string.metamap_label_sms_check_resend), it)
                        },
                        onFinish = {
                            if (binding.tvActionPrimary.visibility == View.VISIBLE) {
                                // This re-renders only while the primary button is visible.
                                // showLoading hides that button, so a countdown ending during
                                // loading does not redraw over the loading state.
                                showResend()
                            }
                        },
                    )
                }
            }
            else -> {
                // The cool-down is over, so the countdown is dropped. The resend button appears
                // only when a stored email exists and matches the trimmed field.
                resendJob?.cancel()
                resendJob = null
                if (email == null || !emailSame) {
                    binding.btnResend.visibility = View.INVISIBLE
                } else {
                    binding.btnResend.visibility = View.VISIBLE
                    binding.btnResend.setOnDebouncedClickListener {
                        viewModel.validateAndSubmit(email)
                    }
                }
                binding.tvActionPrimary.text = getString(
                    if (email == binding.etEmail.text.toString().trim()) {
                        R.string.metamap_label_enter_code
                    } else {
                        R.string.metamap_primary_action_title_email_submission_fragment
                    }
                )
                binding.tvActionPrimary.setOnDebouncedClickListener {
                    val emailText = binding.etEmail.text.toString().trim()
                    if (email == emailText) {
                        navigator.navigateTo(
                            EmailVerificationFragment.createArguments(
                                email,
                                attemptLimit,
                                coolDown,
                            )
                        )
                    } else {
                        viewModel.validateAndSubmit(emailText)
                    }
                }
            }
        }
    }

    companion object NavigationFactory {
        private const val ARG_IS_OPTIONAL = "ARG_IS_OPTIONAL"
        private const val ARG_ATTEMPT_LIMIT = "ARG_ATTEMPT_LIMIT"
        private const val ARG_COOL_DOWN = "ARG_COOL_DOWN"

        /**
         * The bundle keys match the lazy fields above. The whole bundle also seeds the shared
         * OtpResendState, and attemptLimit and coolDown are passed on to the code screen.
         */
        fun createNavigation(isOptional: Boolean, attemptLimit: Int, coolDown: Int) = NavigationAction(
            destinationId = R.id.toValdeNor,
            args = Bundle().apply {
                putBoolean(ARG_IS_OPTIONAL, isOptional)
                putInt(ARG_ATTEMPT_LIMIT, attemptLimit)
                putInt(ARG_COOL_DOWN, coolDown)
            },
        )
    }

    /**
     * This name goes into the click analytics events for the skip and send buttons.
     */
    override val screenName: String
        get() = "emailInput"

}
