/*
 * Uploads one selfie as soon as the view model is built and exposes the outcome as a state flow.
 * The upload runs in viewModelScope on the default dispatcher. The repository result becomes
 * Uploaded, with an analytics event logged, or Error. An INPUT_LOCKED error takes the success
 * path.
 */
package selfie

import analytics.EventLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import app.analytics.events.UploadedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import biometry.BiometryType.SELFIE
import prefetch.PrefetchDataHolder
import app.selfie.repo.SelfieRepo
import app.biometry.AnalyticsEvent
import app.verification3.VerificationError.INPUT_LOCKED

class SelfieUploadViewModel(
    selfiePath: String,
    private val selfieRepo: SelfieRepo,
    private val prefetchDataHolder: PrefetchDataHolder
) : ViewModel() {

    sealed class UploadState {
        object Idle : UploadState()
        object Uploaded : UploadState()
        data class Error(val error: VerificationError) : UploadState()
    }

    private val stateFlow = MutableStateFlow<UploadState>(UploadState.Idle)
    val state: StateFlow<UploadState>
        get() = stateFlow

    init {
        uploadSelfie(selfiePath)
    }

    private fun uploadSelfie(selfiePath: String) {
        // Resets to Idle before launching, so observers see Idle until the repository answers. The
        // init block calls this once per instance.
        stateFlow.value = UploadState.Idle
        viewModelScope.launch(Dispatchers.Default) {
            // The verification id is read from the holder when the coroutine runs, not when the
            // view model is constructed.
            selfieRepo.upload(prefetchDataHolder.verificationId, selfiePath).apply {
                // A locked input still counts as a successful upload
                if (error != null && error.type != INPUT_LOCKED) {
                    stateFlow.value = UploadState.Error(error)
                } else {
                    EventLogger.log(AnalyticsEvent(UploadedEvent(), SELFIE.id))
                    stateFlow.value = UploadState.Uploaded
                }
            }
        }
    }
}
