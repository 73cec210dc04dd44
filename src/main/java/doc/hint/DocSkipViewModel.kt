/*
 * Runs a document skip request for the current verification and publishes its progress as a
 * StateFlow. skip moves the state to Loading, then to Skipped or Failed once the repository
 * answers, and reset moves it back to Idle. The verification id is read from the prefetch holder
 * at request time.
 */
package doc.hint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import document.repo.DocHintRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import prefetch.PrefetchDataHolder

/**
 * Skips a document step on the server; Idle until a skip starts, Failed until reset.
 */
internal class DocSkipViewModel(
    private val documentRepo: DocHintRepository,
    private val prefetchDataHolder: PrefetchDataHolder,
) : ViewModel() {

    sealed class DocSkipState {
        object Idle : DocSkipState()
        object Loading : DocSkipState()
        object Skipped : DocSkipState()
        object Failed : DocSkipState()
    }

    /**
     * Only this class writes the state; state exposes it typed as a read-only StateFlow.
     */
    private val mutableState = MutableStateFlow<DocSkipState>(DocSkipState.Idle)
    val state: StateFlow<DocSkipState>
        get() = mutableState

    /**
     * Documents whose pages are all uploaded, as "documentId:group".
     */
    private val uploadedDocuments = mutableSetOf<String>()

    fun skip(documentId: String, group: Int) {
        mutableState.value = DocSkipState.Loading
        // Runs on the IO dispatcher inside viewModelScope. If the ViewModel is cleared first, no
        // final state is written and the state stays at Loading.
        viewModelScope.launch(Dispatchers.IO) {
            val result = documentRepo.skip(prefetchDataHolder.verificationId, documentId, group)
            // Any result whose error is null counts as a successful skip.
            mutableState.value = if (result.error == null) DocSkipState.Skipped else DocSkipState.Failed
        }
    }

    fun reset() {
        mutableState.value = DocSkipState.Idle
    }

    fun markDocumentUploaded(documentId: String, group: Int) {
        uploadedDocuments += "$documentId:$group"
    }
}
