/*
 * Exposes a fixed state built once from the prefetched flow, keeping only its document steps in
 * their flow order.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import prefetch.PrefetchDataHolder

/**
 * The flow's document steps, for the required-documents overview.
 */
class RequiredDocumentsViewModel(prefetchDataHolder: PrefetchDataHolder) : ViewModel() {

    sealed class State {
        data class Success(val steps: List<DocumentVerificationStep>) : State()
    }

    /**
     * The steps are read once, at construction, so later changes to the holder never reach this
     * state.
     */
    val state: StateFlow<State> = MutableStateFlow(
        State.Success(
            prefetchDataHolder.verificationFlow.verificationSteps.filterIsInstance<DocumentVerificationStep>()
        )
    )
}
