package com.bravirex.sdk_components.feature.email.email_validation

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import app.media.setOnDebouncedClickListener
import app.mapping.mapErrorScreenInput
import app.verification3.VerificationError
import app.emailverification2.trackCoolDown
import app.emailverification2.EmailVerificationViewModel
import app.emailverification2.EmailVerificationViewModel.EmailVerificationState
import com.bravirex.metamap_sdk.R
import app.ui.binding.EmailVerificationBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.AttemptsExhaustedFragment
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import analytics.EventLogger
import passcode.hideKeyboard
import passcode.setSymbolBorderColor
import passcode.setSymbolTextColor
import verification.navigation.NavigationAction
import app.otp.OtpResendState
import app.analytics.ClickedEvent
import events.EmailVerificationEvent
import events.AttemptsExhausted
import events.CodeEntered
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect

/**
 * Fragment responsible for handling the email verification process.
 *
 * This fragment displays an input field for a verification code and allows the user to:
 * - Enter the received OTP code sent to their email.
 * - Verify the entered code.
 * - Resend the code if necessary.
 *
 * It communicates with [EmailVerificationViewModel] to process the verification
 * and updates the UI based on the returned states.
 */
internal class EmailVerificationFragment :
    BaseVerificationFragment(
        layoutId = R.layout.metamap_fragment_email_verification,
    ) {

    private val email: String by lazy {
        // Throws if ARG_EMAIL is absent. createArguments always puts it, so build this fragment's
        // arguments through that factory.
        requireArguments().getString(ARG_EMAIL)!!
    }

    private val binding by ViewBindingDelegate<EmailVerificationBinding> { fragment ->
        EmailVerificationBinding.bind(fragment.requireView())
    }

    /**
     * Resolved on first access. NONE skips locking, so touch this only from the main thread.
     */
    private val viewModel: EmailVerificationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    /**
     * The code counters shared with the email entry screen. When this screen creates them, its
     * arguments, including ARG_ATTEMPT_LIMIT and ARG_COOL_DOWN, are their initial saved state.
     */
    private val stateViewModel: OtpResendState by sharedStateViewModel(state = { requireArguments() })

    private var resendJob: Job? = null

    /**
     * Called when the fragment's view is created.
     * Initializes the UI components and sets up observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPassCodeListener()
        setupSubtitle()
        observeState()
    }

    /**
     * Observes the ViewModel state and reacts accordingly by dispatching relevant UI actions.
     */
    private fun observeState() {
        // A failure still held from before the view was recreated was handled then; delivered
        // again, it would count the same wrong code twice.
        if (viewModel.state.value is EmailVerificationState.EmailVerificationError) viewModel.resetState()
        // Collection is tied to the view lifecycle and pauses while stopped, so the binding is
        // never touched without a view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect { state ->
                when (state) {
                    is EmailVerificationState.Idle -> retryVerification()
                    is EmailVerificationState.Sending -> showLoadingState()
                    is EmailVerificationState.EmailVerificationError -> handleVerificationError(state.error.type)
                    is EmailVerificationState.Verified -> handleSuccess()
                    is EmailVerificationState.CodeResendError -> handleError(state.error.type)
                    is EmailVerificationState.CodeResent -> handleLoading()
                }
            }
        }
    }

    /**
     * Handles generic verification errors.
     * @param error The verification error.
     */
    private fun handleError(error: VerificationError) {
        // The state is reset before reacting, so the same resend failure is not acted on again.
        viewModel.resetState()
        when (error) {
            VerificationError.OTHER ->
                Toast.makeText(
                    requireContext(),
                    getString(R.string.metamap_label_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()

            else ->
                navigator.navigateTo(
                    BaseErrorFragment.createNavigation(error.mapErrorScreenInput(requireContext()))
                )
        }
    }

    /**
     * Clears the stored states after the code was resent.
     */
    private fun handleLoading() {
        // A successful resend clears the stored wrong-code and resend-failure marks before the
        // state goes back to idle.
        stateViewModel.onCodeSent()
        viewModel.resetState()
    }

    /**
     * Handles error cases returned by the verification process.
     * @param error The verification error.
     */
    private fun handleVerificationError(error: VerificationError) {
        when (error) {
            VerificationError.EMAIL_WRONG_CONFIRMATION_CODE -> {
                stateViewModel.incrementCodeAttemptCount()
                handleWrongCode()
            }

            VerificationError.EMAIL_TOO_MANY_RESENDS -> {
                stateViewModel.setResendLimit()
                showErrorState(error)
            }

            VerificationError.EMAIL_CONFIRMATION_CODE_TOO_MANY_ATTEMPTS -> {
                stateViewModel.setCodeAttemptLimit()
                // The exhausted screen is shown only when resends are also used up. Otherwise
                // input is locked but resending can still recover.
                if (stateViewModel.isResendLimitReached()) {
                    navigator.navigateTo(
                        AttemptsExhaustedFragment.createNavigation(
                            AttemptsExhaustedFragment.VerificationType.EMAIL_VERIFICATION_ATTEMPTS_EXHAUSTED
                        )
                    )
                } else {
                    showTooManyAttempts()
                }
            }

            else -> {
                viewModel.resetState()
                navigator.navigateTo(
                    BaseErrorFragment.createNavigation(error.mapErrorScreenInput(requireContext()))
                )
            }
        }
    }

    /**
     * Shows the progress bar and disables UI elements while the code is being sent.
     */
    private fun showLoadingState() {
        // Input is locked while a code is in flight, so a second code cannot be submitted
        // mid-request.
        binding.pcvPassCode.isEnabled = false
        binding.pcvPassCode.isClickable = false
        resetPassCodeTint()
        binding.errorText.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE
        binding.btnActionPrimary.visibility = View.INVISIBLE
    }

    /**
     * Handles a successful verification.
     */
    private fun handleSuccess() {
        navigator.navigateToNextStep()
    }

    /**
     * Resets the OTP input field to default state with neutral colors.
     */
    private fun resetPassCodeTint() = tintPassCode(R.color.metamap_view_element)

    private fun tintPassCode(colorResId: Int) {
        val color = ContextCompat.getColor(requireContext(), colorResId)
        binding.pcvPassCode.setSymbolTextColor(color)
        binding.pcvPassCode.setSymbolBorderColor(color)
    }

    /**
     * Resets the OTP input field, allowing the user to enter a new code.
     */
    private fun resetPassCodeInput() {
        binding.pcvPassCode.clearEnteredCode()
        // Drops the tap-to-retry handler set by handleWrongCode, so a fresh field does not clear
        // itself on tap.
        binding.pcvPassCode.setOnClickListener(null)
        binding.pcvPassCode.isEnabled = true
        binding.pcvPassCode.isClickable = true
        resetPassCodeTint()
    }

    /**
     * Attaches a listener to detect input changes in the OTP field.
     */
    private fun setupPassCodeListener() {
        binding.pcvPassCode.setOnChangeListener(::onCodeChanged)
    }

    /**
     * Called when the user enters a new OTP code.
     * @param code The current OTP input.
     * @param completed Whether the OTP input is fully filled.
     */
    private fun onCodeChanged(code: String, completed: Boolean) {
        binding.errorText.visibility = View.INVISIBLE
        resetPassCodeTint()
        // Typing removes the tap-to-retry handler, so a tap while editing no longer clears the
        // partial code.
        binding.pcvPassCode.setOnClickListener(null)

        // Only a fully filled code is sent. A partial code just clears the error look.
        if (completed) {
            binding.pcvPassCode.hideKeyboard()
            viewModel.verifyEmail(email, code)
            EventLogger.log(
                EmailVerificationEvent(
                    data = CodeEntered()
                )
            )
        }
    }

    /**
     * Updates the subtitle to inform the user where the code was sent.
     */
    private fun setupSubtitle() {
        binding.subtitleText.text = String.format(
            "%s \n %s",
            getString(R.string.metamap_subtitle_prefix_email_verification),
            email
        )
    }

    /**
     * Displays an error message and updates the UI.
     * @param error The verification error.
     */
    private fun showErrorState(error: VerificationError) {
        tintPassCode(R.color.metamap_color_red)
        binding.errorText.visibility = View.VISIBLE
        binding.errorText.text = getString(error.subtitle)
        binding.progressBar.visibility = View.INVISIBLE
        updateResendState()
    }

    /**
     * Retries verification after a failed attempt.
     */
    private fun retryVerification() {
        // Coming back to Idle after the limit keeps the field locked instead of reopening it.
        if (stateViewModel.isCodeAttemptLimitReached()) {
            showTooManyAttempts()
        } else {
            resetPassCodeInput()
            binding.errorText.visibility = View.INVISIBLE
            binding.progressBar.visibility = View.INVISIBLE
            updateResendState()
        }
    }

    /**
     * Updates the visibility of the resend button based on attempt limits and timer status.
     */
    private fun updateResendState() {
        // The timer is hidden up front and shown again only in the cool-down branch. The onFinish
        // check below relies on this.
        binding.resendTimerText.visibility = View.INVISIBLE
        if (stateViewModel.isResendLimitReached()) {
            binding.btnActionPrimary.visibility = View.INVISIBLE
            // An error already shown by showErrorState is kept. The resend-limit message is
            // written only when nothing is showing.
            if (binding.errorText.visibility != View.VISIBLE) {
                binding.errorText.visibility = View.VISIBLE
                val messageRes = if (stateViewModel.hasResendError()) {
                    binding.errorText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.metamap_color_red,
                            null
                        )
                    )
                    R.string.metamap_error_description_too_many_resends
                } else {
                    // Side effect: when the resend limit is reached without a resend error, the
                    // last resend is recorded as succeeded.
                    stateViewModel.markOtpSuccessShown(true)
                    binding.errorText.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.metamap_green_text,
                            null
                        )
                    )
                    R.string.metamap_label_otp_success
                }
                binding.errorText.text = getString(messageRes)
            }
        } else {
            if (stateViewModel.isCooldownOver()) {
                binding.btnActionPrimary.visibility = View.VISIBLE
                // Debounced, so a quick double tap does not request two resends.
                binding.btnActionPrimary.setOnDebouncedClickListener {
                    EventLogger.log(
                        EmailVerificationEvent(
                            data = ClickedEvent()
                        )
                    )
                    viewModel.resendCode(email)
                }
            } else {
                binding.btnActionPrimary.visibility = View.INVISIBLE
                binding.resendTimerText.visibility = View.VISIBLE
                // Runs only while resumed, so the countdown does not update a view the user cannot
                // see. A countdown started by an earlier call is cancelled first.
                resendJob?.cancel()
                resendJob = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    trackCoolDown(
                        coolDownUntil = stateViewModel.getLastResend(),
                        onEachSecond = {
                            binding.resendTimerText.text = String.format(
                                getString(R.string.metamap_label_sms_check_resend),
                                it
                            )
                        },
                        onFinish = {
                            if (binding.resendTimerText.visibility == View.VISIBLE) {
                                // Re-checks only if no later call hid the timer. This usually
                                // brings the resend button back once the cool-down ends.
                                updateResendState()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Disables input and notifies the user about exceeding verification attempts.
     */
    private fun showTooManyAttempts() {
        // Input is locked before the error is shown, so no further code can be entered.
        binding.pcvPassCode.isEnabled = false
        binding.pcvPassCode.isClickable = false
        showErrorState(VerificationError.EMAIL_CONFIRMATION_CODE_TOO_MANY_ATTEMPTS)
        EventLogger.log(
            EmailVerificationEvent(
                data = AttemptsExhausted(stateViewModel.getAttemptLimit())
            )
        )
    }

    /**
     * Handles an incorrect OTP entry, letting the user tap the code field to try again.
     */
    private fun handleWrongCode() {
        // Both the attempt and resend limits must be hit to leave for the exhausted screen.
        if (stateViewModel.isCodeAttemptLimitReached()) {
            if (stateViewModel.isResendLimitReached()) {
                navigator.navigateTo(
                    AttemptsExhaustedFragment.createNavigation(
                        AttemptsExhaustedFragment.VerificationType.EMAIL_VERIFICATION_ATTEMPTS_EXHAUSTED
                    )
                )
            } else {
                showTooManyAttempts()
            }
        } else {
            binding.pcvPassCode.isEnabled = true
            binding.pcvPassCode.isClickable = true
            // After a wrong code, tapping the field calls retryVerification, which clears the
            // entered code for a new try.
            binding.pcvPassCode.setOnClickListener(::onResendClicked)
            showErrorState(VerificationError.EMAIL_WRONG_CONFIRMATION_CODE)
        }
    }

    /**
     * The view parameter exists only to match the click-listener signature.
     */
    private fun onResendClicked(view: View) {
        retryVerification()
    }

    /**
     * These keys are shared between createArguments and the readers in this class. Renaming one
     * breaks the other side.
     */
    companion object NavigationFactory {
        private const val ARG_EMAIL = "ARG_EMAIL"
        private const val ARG_ATTEMPT_LIMIT = "ARG_ATTEMPT_LIMIT"
        private const val ARG_COOL_DOWN = "ARG_COOL_DOWN"

        fun createArguments(
            email: String,
            attemptLimit: Int,
            coolDown: Int,
        ): NavigationAction =
            NavigationAction(
                destinationId = R.id.toEmailVerification,
                args = Bundle().apply {
                    putString(ARG_EMAIL, email)
                    putInt(ARG_ATTEMPT_LIMIT, attemptLimit)
                    putInt(ARG_COOL_DOWN, coolDown)
                },
            )
    }

    override val screenName = "EmailVerification"
}
