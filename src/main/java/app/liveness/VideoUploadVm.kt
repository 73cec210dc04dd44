/*
 * Runs one verification fetch when the view model is created and exposes its outcome as a state
 * flow. The fetch runs once in init on the IO dispatcher, using the prefetched verification id and
 * the path given at construction. The state moves from Idle to either Success or Error, and
 * nothing here sets it again.
 */
package app.liveness

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bravirex.sdk_components.common.models.clean.verification.ErrorDetails
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError

import prefetch.PrefetchDataHolder
import app.countries.VerificationIdHolder
import app.countries.VerificationService
import app.verification3.VerificationError as VerificationErrorType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class VideoUploadVm(
    private val videoRepo: VerificationService,
    private val path: String,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val biometricRuntimeRepo: VerificationIdHolder,
) : ViewModel() {

    /**
     * Holds Idle until the fetch in init returns, which is the only place the value is assigned.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val result = videoRepo.fetchVerification(
                verificationId = prefetchDataHolder.verificationId,
                path = path,
            )

            val error = result.error
            // An error of type INPUT_LOCKED is reported as Success, as is a result with no error
            // at all.
            _uiState.value = if (
                error != null && error.type != VerificationErrorType.INPUT_LOCKED
            ) {
                val errorDetails = error.details
                if (errorDetails is ErrorDetails.ElneTixErrorDetails) {
                    // For voice liveness errors, a non-null text becomes the digits to read
                    // before the error is shown.
                    errorDetails.text?.let { biometricRuntimeRepo.verificationId = it }
                }
                UiState.Error(error)
            } else {
                UiState.Success
            }
        }
    }

    /**
     * Error carries the verification error from the result unchanged.
     */
    sealed class UiState {
        object Idle : UiState()
        object Success : UiState()
        data class Error(val error: VerificationError) : UiState()
    }
}
