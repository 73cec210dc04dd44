/*
 * Holds the email verification screen state in a StateFlow and drives it from repository calls.
 * Each action first sets Sending, then launches a coroutine on the main dispatcher that calls the
 * repository with the prefetched verification id and maps the result to a final state. The UI
 * observes state and can clear it with resetState or set it directly with updateState.
 */
package app.emailverification2

import analytics.EventLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.events.ProcessedEvent
import events.EmailVerificationEvent
import app.emailverification.domain.EmailVerificationRepository
import prefetch.PrefetchDataHolder
import app.verification3.VerificationError as VerificationErrorType
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmailVerificationViewModel(
    private val emailVerificationRepository: EmailVerificationRepository,
    private val prefetchDataHolder: PrefetchDataHolder
) : ViewModel() {

    /**
     * Private mutable source exposed read-only through state; starts at Idle.
     */
    private val stateFlow = MutableStateFlow<EmailVerificationState>(EmailVerificationState.Idle)
    val state: StateFlow<EmailVerificationState> get() = stateFlow

    fun resetState() {
        stateFlow.value = EmailVerificationState.Idle
    }

    fun resendCode(email: String) {
        // Set before launching so observers see Sending immediately, before the repository call
        // completes.
        updateState(EmailVerificationState.Sending)
        viewModelScope.launch(Dispatchers.Main) {
            val result = emailVerificationRepository.resendCode(prefetchDataHolder.verificationId, email)
            // A non-null error becomes CodeResendError carrying it; otherwise the resend counts as
            // CodeResent.
            val state =
                result.error
                    ?.let { EmailVerificationState.CodeResendError(it) } ?: EmailVerificationState.CodeResent
            updateState(state)
        }
    }

    fun updateState(newState: EmailVerificationState) {
        stateFlow.value = newState
    }

    fun verifyEmail(email: String, code: String) {
        updateState(EmailVerificationState.Sending)
        viewModelScope.launch(Dispatchers.Main) {
            val result = emailVerificationRepository.verifyEmail(
                verificationId = prefetchDataHolder.verificationId,
                email = email,
                code = code
            )
            // Errors other than INPUT_LOCKED yield EmailVerificationError; no error, or an
            // INPUT_LOCKED error, logs a processed event and yields Verified.
            val state =
                result.error?.takeIf { it.type != VerificationErrorType.INPUT_LOCKED }
                    ?.let { EmailVerificationState.EmailVerificationError(it) }
                    ?: run {
                        EventLogger.log(EmailVerificationEvent(ProcessedEvent()))
                        EmailVerificationState.Verified
                    }
            updateState(state)
        }
    }

    /**
     * Idle and Sending are transient; the other states are outcomes of a resend or verify call.
     */
    sealed class EmailVerificationState {
        object Idle : EmailVerificationState()
        object Sending : EmailVerificationState()
        object CodeResent : EmailVerificationState()
        data class CodeResendError(val error: VerificationError) : EmailVerificationState()
        object Verified : EmailVerificationState()
        data class EmailVerificationError(val error: VerificationError) :
            EmailVerificationState()
    }
}
