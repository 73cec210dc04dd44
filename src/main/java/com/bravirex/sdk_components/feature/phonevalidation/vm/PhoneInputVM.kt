/*
 * Drives a phone-entry screen. It formats typed digits for the selected country, sends an SMS code
 * through the repository and runs a one-minute resend countdown. Handlers write raw states into
 * mutableLiveState. A MediatorLiveData merges each raw state with the countdown text and the
 * repository's send count, then publishes the result. A PhoneInput becomes Resend when its number
 * matches the last one sent, and any state becomes AttemptsExhausted after more than three sends.
 * Country updates from the repository rebuild the input state, and saveState and restoreSavedState
 * keep the raw state and counter in SavedStateHandle.
 */
package com.bravirex.sdk_components.feature.phonevalidation.vm

import android.os.Parcelable
import android.telephony.PhoneNumberUtils
import analytics.EventLogger
import events.PhoneVerificationEvent
import events.InvalidPhoneEvent
import events.SmsRequestedEvent
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResult
import app.phoneverification2.PhoneVerificationRepo
import prefetch.PrefetchDataHolder
import app.verification3.VerificationError as VerificationErrorType
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

internal class PhoneInputVM(
    private val phoneVerificationRepo: PhoneVerificationRepo,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Added to the current time in resetCounter to fix the countdown deadline.
     */
    private val counterDurationMs = 60 * 1000 //60 sec
    private val mutableLiveState = MutableLiveData<State>().apply { value = State.None }
    /**
     * Ticker channel of the running countdown. resetCounter cancels the previous one first, so
     * only one ticker writes mutableCounter.
     */
    var resetJob: ReceiveChannel<Unit>? = null
    private val mutableCounter = MutableLiveData<String>()
    /**
     * The UTC zone stops the local offset from shifting Date(leftTime), so 59000 ms formats as
     * "00:59".
     */
    private val timeFormat = SimpleDateFormat("mm:ss").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Dialing code plus digits of the last number an SMS was sent to. resolveResendState compares
     * against it.
     */
    private var lastPhone = ""
    private val liveState = MediatorLiveData<State>()

    init {
        // Both sources recompute through resolveResendState, so the published state reflects the
        // latest raw state and countdown together. A missing counter value counts as "".
        liveState.addSource(mutableLiveState) { newState ->
            liveState.value = resolveResendState(newState, counter.value ?: "")
        }
        liveState.addSource(counter) { newTime ->
            liveState.value = resolveResendState(mutableLiveState.value ?: State.None, newTime)
        }
        // Collection lasts for the view model's scope. Null countries are dropped before
        // onCountryChanged.
        viewModelScope.launch {
            phoneVerificationRepo.observeCountry().filterNotNull().collect {
                onCountryChanged(it)
            }
        }
    }

    /**
     * The counter restarts and lastPhone is set whether the request succeeds or fails. SmsSent
     * keeps digits only, while Error keeps the phone as typed.
     */
    private fun sendSms(country: Country, phone: String) {
        viewModelScope.launch {
            setStateIfChanged(State.Loading)
            val response = phoneVerificationRepo.sendSms(prefetchDataHolder.verificationId, country, phone)
            val number = phone.filter { it.isDigit() }
            resetCounter("${country.dialingCode}$number")
            if (response is ApiResult.Success) setStateIfChanged(State.SmsSent(country, number))
            else setStateIfChanged(State.Error(country, phone, R.string.metamap_error_invalid_phone_number))
        }
    }

    /**
     * Relies on data class equality, so writing an equal state does not notify observers again.
     */
    private fun setStateIfChanged(state: State) {
        if (state != mutableLiveState.value) mutableLiveState.value = state
    }

    val state: MediatorLiveData<State>
        get() = liveState

    val counter: LiveData<String>
        get() = mutableCounter

    /**
     * Formats "+", dialing code and digits for the country code, then strips the "+code" prefix to
     * leave the local part. isValid is true when any digit remains. On any exception it falls back
     * to the raw input marked invalid.
     */
    private fun buildPhoneInputState(selectedCountry: Country, phoneDigits: String): State.PhoneInput = try {
        val formattedNumber = PhoneNumberUtils.formatNumber("+" + selectedCountry.dialingCode + phoneDigits.filter { it.isDigit() }, selectedCountry.code)
        val number = formattedNumber.removePrefix("+" + selectedCountry.dialingCode)
        val digits = number.filterNot { it.isWhitespace() }
        State.PhoneInput(selectedCountry, number, digits.any { it.isDigit() })
    } catch (ex: Exception) {
        State.PhoneInput(selectedCountry, phoneDigits, false)
    }

    private fun resolveResendState(naturalState: State, counterValue: String): State {
        // A send count above 3 overrides every state. For a count of 1 to 3, a PhoneInput whose
        // number equals lastPhone becomes Resend. For example, code "52" with digits "55 1234"
        // gives "52551234", which matches lastPhone set from "52" and "551234".
        return if (phoneVerificationRepo.getSendCount() > 3) {
            State.AttemptsExhausted
        } else {
            when (naturalState) {
                is State.PhoneInput -> if (phoneVerificationRepo.getSendCount() >= 1) {
                    val phone = "${naturalState.selectedCountry.dialingCode}" + naturalState.phoneDigits.filter { it.isDigit() }
                    if (phone == lastPhone) State.Resend(naturalState.selectedCountry, naturalState.phoneDigits, naturalState.isValid, counterValue) else naturalState
                } else {
                    naturalState
                }
                else -> naturalState
            }
        }
    }

    /**
     * The deadline is fixed before launching. The ticker fires every 1000 ms with no initial
     * delay, so the first value appears at once. Each tick writes the remaining time, or clears
     * the counter to "" and stops once the deadline passes. Past three sends it stops and forces
     * AttemptsExhausted on the raw state.
     */
    fun resetCounter(phone: String) {
        val futureTime = System.currentTimeMillis() + counterDurationMs
        lastPhone = phone
        viewModelScope.launch {
            resetJob?.cancel()
            resetJob = ticker(1000, 0)
            resetJob?.consumeEach {
                val leftTime = futureTime - System.currentTimeMillis()
                if (phoneVerificationRepo.getSendCount() > 3) {
                    mutableLiveState.value = State.AttemptsExhausted
                    resetJob?.cancel()
                } else {
                    if (leftTime > 0) {
                        mutableCounter.value = timeFormat.format(Date(leftTime))
                    } else {
                        resetJob?.cancel()
                        mutableCounter.value = ""
                    }
                }
            }
        }
    }

    /**
     * Restores the raw state and lets the mediator republish it. Returns true only when a state
     * was saved; the counter is restored independently.
     */
    fun restoreSavedState(): Boolean {
        val savedState = savedStateHandle.get<State>(SAVED_STATE_KEY)
        val restored = if (savedState != null) {
            mutableLiveState.value = savedState
            true
        } else false
        savedStateHandle.get<String>(SAVED_COUNTER_KEY)?.let { mutableCounter.value = it }
        return restored
    }

    /**
     * Stores the raw state, not the merged one, so a Resend view is recomputed after restore.
     */
    fun saveState() {
        savedStateHandle[SAVED_STATE_KEY] = mutableLiveState.value
        savedStateHandle[SAVED_COUNTER_KEY] = mutableCounter.value
    }

    /**
     * Reads the digits from the published state, which may be Resend, so typed digits survive a
     * country switch. Any other state starts empty.
     */
    fun onCountryChanged(givenCountry: Country) {
        val phoneDigits = when (val currentState = liveState.value) {
            is State.PhoneInput -> currentState.phoneDigits
            is State.Resend -> currentState.phoneDigits
            else -> ""
        }
        setStateIfChanged(buildPhoneInputState(givenCountry, phoneDigits))
    }

    fun onPhoneDigitsChanged(givenPhoneDigits: String) {
        // The country comes from the raw state only when it is PhoneInput. The Error case falls
        // back to the error's own country, so any typing clears an error. Unchanged digits yield
        // null and nothing is written.
        val country = (mutableLiveState.value as? State.PhoneInput)?.selectedCountry
        val currentState = liveState.value
        val state = when (currentState) {
            is State.PhoneInput -> if (currentState.phoneDigits == givenPhoneDigits) null else buildPhoneInputState(currentState.selectedCountry, givenPhoneDigits)
            is State.Error -> buildPhoneInputState(country ?: currentState.selectedCountry, givenPhoneDigits)
            is State.Resend -> if (currentState.phoneDigits == givenPhoneDigits) null else buildPhoneInputState(currentState.selectedCountry, givenPhoneDigits)
            else -> null
        }
        state?.let { mutableLiveState.value = it }
    }

    /**
     * The error type INPUT_SKIPPED counts as success, as does no error at all.
     */
    fun skip() {
        mutableLiveState.postValue(State.Loading)
        viewModelScope.launch(Dispatchers.Main) {
            val imageError = phoneVerificationRepo.skip(prefetchDataHolder.verificationId).error
            mutableLiveState.value = imageError?.takeIf { it.type != VerificationErrorType.INPUT_SKIPPED }?.let {
                State.SkipError(it)
            } ?: State.SkipSuccess
        }
    }

    /**
     * Acts on the published state. The SMS and invalid-number events are logged only on the
     * PhoneInput path, not on Resend. Any other state resets to None.
     */
    fun submitPhone() {
        val state = liveState.value ?: return
        when (state) {
            is State.PhoneInput -> {
                if (state.isValid) sendSms(state.selectedCountry, state.phoneDigits).also {
                    EventLogger.log(PhoneVerificationEvent(SmsRequestedEvent(state.selectedCountry.code)))
                }
                else setStateIfChanged(State.Error(state.selectedCountry, state.phoneDigits, R.string.metamap_error_invalid_phone_number)).also {
                    EventLogger.log(PhoneVerificationEvent(InvalidPhoneEvent(state.selectedCountry.code)))
                }
            }
            is State.Resend -> {
                if (state.isValid) sendSms(state.selectedCountry, state.phoneDigits)
                else setStateIfChanged(State.Error(state.selectedCountry, state.phoneDigits, R.string.metamap_error_invalid_phone_number))
            }
            else -> setStateIfChanged(State.None)
        }
    }

    /**
     * postValue queues the write for the main thread, so this can be called off it.
     */
    fun reset() {
        mutableLiveState.postValue(State.None)
    }

    /**
     * Parcelable so SavedStateHandle can store it.
     */
    sealed class State : Parcelable {

        @Parcelize
        object None : State()

        @Parcelize
        object Loading : State()

        @Parcelize
        object AttemptsExhausted : State()

        @Parcelize
        data class PhoneInput(val selectedCountry: Country, val phoneDigits: String, val isValid: Boolean) : State()

        /**
         * timeRemain is the countdown text and is empty once the countdown has finished.
         */
        @Parcelize
        data class Resend(val selectedCountry: Country, val phoneDigits: String, val isValid: Boolean, val timeRemain: String) : State()

        @Parcelize
        data class Error(val selectedCountry: Country, val phoneDigits: String, @StringRes val errorMessage: Int) : State()

        /**
         * phone holds digits only, without the dialing code.
         */
        @Parcelize
        data class SmsSent(val selectedCountry: Country, val phone: String) : State()

        @Parcelize
        object SkipSuccess : State()

        @Parcelize
        data class SkipError(val error: VerificationError) : State()
    }

    companion object {
        private const val SAVED_STATE_KEY = "saved_state_key"
        private const val SAVED_COUNTER_KEY = "saved_counter_key"
    }
}
