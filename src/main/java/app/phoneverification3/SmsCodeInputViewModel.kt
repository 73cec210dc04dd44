/*
 * Drives an SMS-code screen: sendSms and verifySmsCode call PhoneVerificationRepo with the
 * prefetched verification ID and publish each result into stateLiveData through postState, which
 * drops repeats. The public state is a MediatorLiveData that rebuilds its value whenever
 * stateLiveData or the countdown text changes, copying the countdown into input and error states.
 * A local count of wrong codes is raised in verifySmsCode and cleared by reset, and once it
 * reaches five it turns every state into BlockedState. All writes use postValue, so observers get
 * updates later, on the main thread.
 */
package app.phoneverification3

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.PhoneVerificationEvent
import events.TooManyAttemptsEvent
import app.analytics.events.StartedEvent
import app.verification3.VerificationError.INPUT_LOCKED
import app.verification3.VerificationError.PHONE_INVALID_PHONE_NUMBER
import app.verification3.VerificationError.PHONE_NOT_ENOUGH_PARAMS
import app.verification3.VerificationError.PHONE_TOO_MANY_ATTEMPTS
import app.verification3.VerificationError.PHONE_TOO_MANY_RESENDS
import app.verification3.VerificationError.PHONE_WRONG_CONFIRMATION_CODE
import analytics.EventLogger
import app.result.ApiResult
import app.phoneverification2.PhoneVerificationRepo
import prefetch.PrefetchDataHolder
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SmsCodeInputViewModel(
    private val phoneVerificationRepo: PhoneVerificationRepo,
    private val prefetchDataHolder: PrefetchDataHolder
) : ViewModel() {

    /**
     * Starts as IdleState, but postValue delivers it later, so value stays null until the main
     * thread handles it; onTimeBeforeNextTryChanged covers that null.
     */
    private val stateLiveData = MutableLiveData<SmsCodeInputState>().apply {
        postValue(SmsCodeInputState.IdleState)
    }

    private val timeBeforeNextTryLiveData = MutableLiveData<String?>()
    /**
     * Observers see this merged state, not stateLiveData; each change in either source recomputes
     * the value through the two extension functions below.
     */
    val state = MediatorLiveData<SmsCodeInputState>().apply {
        addSource(stateLiveData) { newState ->
            applyStateChange(newState)
        }
        addSource(timeBeforeNextTryLiveData) { newString ->
            onTimeBeforeNextTryChanged(newString)
        }

    }
    /**
     * Counts only wrong confirmation codes; at 5 or more, both mediator callbacks replace any
     * state with BlockedState until reset.
     */
    private var attemptCount = 0

    private fun MediatorLiveData<SmsCodeInputState>.applyStateChange(newState: SmsCodeInputState) {
        var newState: SmsCodeInputState? = newState
        // Example: the fifth wrong code makes attemptCount 5, verifySmsCode posts an ErrorState,
        // and this check publishes BlockedState in its place.
        if (attemptCount >= 5) {
            newState = SmsCodeInputState.BlockedState
        } else {
            when (newState) {
                is SmsCodeInputState.SmsInputState -> {
                    // Mutates the same instance that stateLiveData holds, filling in the latest
                    // countdown text; a null countdown becomes an empty string.
                    newState.timeBeforeNextTry = timeBeforeNextTryLiveData.value.orEmpty()
                }
                is SmsCodeInputState.ErrorState -> {
                    newState.timeBeforeNextTry = timeBeforeNextTryLiveData.value.orEmpty()
                }
                else -> Unit
            }
        }

        postValue(newState)
    }

    private fun MediatorLiveData<SmsCodeInputState>.onTimeBeforeNextTryChanged(
        timeBeforeNextTry: String?
    ) {
        // Copies the new countdown into the current input or error state in place; if
        // stateLiveData has no value yet, the mediator publishes IdleState instead.
        var newState: SmsCodeInputState? = stateLiveData.value
        if (attemptCount >= 5) {
            newState = SmsCodeInputState.BlockedState
        } else when (newState) {
            is SmsCodeInputState.SmsInputState -> {
                newState.timeBeforeNextTry = timeBeforeNextTry.orEmpty()
            }
            is SmsCodeInputState.ErrorState -> {
                newState.timeBeforeNextTry = timeBeforeNextTry.orEmpty()
            }
            null -> {
                newState = SmsCodeInputState.IdleState
            }
            else -> Unit

        }

        postValue(newState)

    }

    /**
     * Skips a state equal to the current one: objects match by identity and data classes by their
     * fields, so a second LoadingState in a row is dropped.
     */
    private fun postState(newState: SmsCodeInputState) {
        if (newState != stateLiveData.value) {
            stateLiveData.postValue(newState)
        }
    }

    fun getRemainingResends() = phoneVerificationRepo.getSendCount()

    fun reset() {
        // postValue is delivered later, so attemptCount is already zero when the mediator sees
        // IdleState, and the block is lifted.
        stateLiveData.postValue(SmsCodeInputState.IdleState)
        attemptCount = 0
    }

    fun sendSms(selectedCountry: Country, phoneDigits: String) {
        // Runs on viewModelScope's main dispatcher; any result other than Success becomes a
        // generic error state with empty countdown text.
        viewModelScope.launch {
            postState(SmsCodeInputState.LoadingState)
            val smsCodeResult = phoneVerificationRepo.sendSms(
                prefetchDataHolder.verificationId,
                selectedCountry,
                phoneDigits
            )

            val newState = if (smsCodeResult is ApiResult.Success) {
                SmsCodeInputState.CodeSentState
            } else {
                SmsCodeInputState.ErrorState(
                    R.string.metamap_label_something_went_wrong,
                    ""
                )
            }
            postState(newState)
        }
    }

    fun verifySmsCode(code: String, phoneDigits: String, selectedCountry: Country) {
        // Only codes of exactly four characters are sent; for "123" or "12345" nothing is logged
        // and the state stays as it is.
        if (code.length != 4) {
            return
        }
        EventLogger.log(PhoneVerificationEvent(StartedEvent()))
        postState(SmsCodeInputState.LoadingState)
        // The request runs on the IO dispatcher; postState still works from here because it uses
        // postValue, which accepts calls from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            val verificationResult = phoneVerificationRepo.verifyPhoneNumber(
                prefetchDataHolder.verificationId,
                phoneDigits,
                selectedCountry,
                code
            )
            // No error, or INPUT_LOCKED, counts as verified; each of the four errors below logs
            // TooManyAttemptsEvent with the current wrong-code count and blocks input.
            val newState = when (verificationResult.error?.type) {
                null, INPUT_LOCKED -> {
                    SmsCodeInputState.VerifiedState
                }
                PHONE_INVALID_PHONE_NUMBER -> {
                    EventLogger.log(PhoneVerificationEvent(TooManyAttemptsEvent(attemptCount)))
                    SmsCodeInputState.BlockedState
                }
                PHONE_TOO_MANY_ATTEMPTS -> {
                    EventLogger.log(PhoneVerificationEvent(TooManyAttemptsEvent(attemptCount)))
                    SmsCodeInputState.BlockedState
                }
                PHONE_TOO_MANY_RESENDS -> {
                    EventLogger.log(PhoneVerificationEvent(TooManyAttemptsEvent(attemptCount)))
                    SmsCodeInputState.BlockedState
                }
                PHONE_NOT_ENOUGH_PARAMS -> {
                    EventLogger.log(PhoneVerificationEvent(TooManyAttemptsEvent(attemptCount)))
                    SmsCodeInputState.BlockedState
                }
                else -> {
                    // Any other error type shows an ErrorState whose message is that type's title.
                    verificationResult.error?.let {
                        // A wrong code counts towards the local limit of 5, as the server counts it
                        if (it.type == PHONE_WRONG_CONFIRMATION_CODE) attemptCount++
                        SmsCodeInputState.ErrorState(
                            it.type.title,
                            ""
                        )
                    } ?: SmsCodeInputState.VerifiedState
                }
            }
            postState(newState)
        }
    }

    /**
     * timeBeforeNextTry is a var so the mediator can fill it in on the existing instance; the
     * toString overrides print the short names Error and SmsInput.
     */
    sealed class SmsCodeInputState {
        object IdleState : SmsCodeInputState()
        object LoadingState : SmsCodeInputState()
        data class SmsInputState(val smsCode: String, var timeBeforeNextTry: String) :
            SmsCodeInputState() {
            override fun toString() =
                "SmsInput(smsCode=$smsCode, timeBeforeNextTry=$timeBeforeNextTry)"
        }

        object CodeSentState : SmsCodeInputState()
        object VerifiedState : SmsCodeInputState()
        data class ErrorState(val errorId: Int, var timeBeforeNextTry: String) :
            SmsCodeInputState() {
            override fun toString() =
                "Error(errorId=$errorId, timeBeforeNextTry=$timeBeforeNextTry)"
        }

        object BlockedState : SmsCodeInputState()
    }
}
