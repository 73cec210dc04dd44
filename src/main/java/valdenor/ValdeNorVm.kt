/*
 * Drives email verification through a single StateFlow of ValdeNorState values. validateAndSubmit
 * checks the address locally, then either reports InvalidEmailState or calls submitEmail; skip
 * asks the repository to skip the input. Both remote paths set LoadingState, call the repository
 * on the IO dispatcher with the prefetched verification id, build the next state on the main
 * dispatcher and publish it. reset returns to IdleState.
 */
package valdenor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import analytics.EventLogger

import app.common.DispatcherProvider
import app.media.isValidEmail
import app.verification3.VerificationError as VerificationErrorType

import com.bravirex.sdk_components.common.models.clean.verification.VerificationError

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import prefetch.PrefetchDataHolder

import app.emailverification.domain.EmailVerificationRepository

import events.EmailVerificationEvent
import events.InvalidEmailEvent

class ValdeNorVm(
  private val emailVerificationRepository: EmailVerificationRepository,
  private val prefetchDataHolder: PrefetchDataHolder,
  val dispatcher: DispatcherProvider
) : ViewModel() {

  /**
   * Starts idle and holds one value, so each setState replaces the previous one and the latest
   * call to finish wins.
   */
  private val state = MutableStateFlow<ValdeNorState>(ValdeNorState.IdleState)

  fun getState(): StateFlow<ValdeNorState> = state
  fun reset() {
    setState(ValdeNorState.IdleState)
  }

  fun validateAndSubmit(email: String) {
    // An invalid address logs an analytics event and never reaches the repository.
    if (isValidEmail(email)) {
      submitEmail(email)
    } else {
      EventLogger.log(EmailVerificationEvent(InvalidEmailEvent()))
      setState(ValdeNorState.InvalidEmailState)
    }
  }

  fun skip() {
    // Set synchronously before the coroutine starts, so observers see loading at once.
    state.value = ValdeNorState.LoadingState
    viewModelScope.launch(dispatcher.io) {
      val apiResponse = emailVerificationRepository.skip(prefetchDataHolder.verificationId)
      val apiResponseState = withContext(dispatcher.main) {
        // An input that was already skipped still counts as skipped.
        if (apiResponse.error == null || apiResponse.error.type == VerificationErrorType.INPUT_SKIPPED) {
          ValdeNorState.SkippedState
        } else {
          ValdeNorState.Error(apiResponse.error)
        }
      }
      setState(apiResponseState)
    }
  }

  fun submitEmail(email: String) {
    state.value = ValdeNorState.LoadingState
    viewModelScope.launch(dispatcher.io) {
      val apiResponse = emailVerificationRepository.submitEmail(prefetchDataHolder.verificationId, email)
      val apiResponseState = withContext(dispatcher.main) {
        // An error in the response takes precedence; otherwise the returned data becomes the
        // Success payload.
        apiResponse.error?.let {
          ValdeNorState.Error(it)
        } ?: ValdeNorState.Success(apiResponse.data!!)
      }
      setState(apiResponseState)
    }
  }

  fun isValidEmail(email: String): Boolean = email.isValidEmail()

  fun setState(newState: ValdeNorState) {
    state.value = newState
  }

  /**
   * Success carries the data from the submit response, and Error carries the VerificationError
   * from either remote call.
   */
  sealed class ValdeNorState {
    object IdleState : ValdeNorState()
    object LoadingState : ValdeNorState()
    data class Success(val email: String) : ValdeNorState()
    object SkippedState : ValdeNorState()
    data class Error(val error: VerificationError) : ValdeNorState()
    object InvalidEmailState : ValdeNorState()
  }
}
