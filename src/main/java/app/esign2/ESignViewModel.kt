/*
 * Drives an e-sign flow over the documents of one verification step: the caller sets the step,
 * downloads each document's PDF, and moves through the documents by index until the last one is
 * accepted. Downloads and the accept call run on the IO dispatcher and report through two state
 * flows, while currentIndex tells the screen which document to show. Each document passed through
 * advanceToNext or accept adds an id-to-timestamp pair to a shared map, and accept sends the whole
 * map. setVerificationStepValue must run before any member that reads the step.
 */
package app.esign2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.log as logEvent
import app.analytics.events.FailedEvent
import app.analytics.events.UploadedEvent
import app.analytics.events2.ESignVerificationEvent
import app.esign.ESignRepo
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ESignViewModel(
    private val eSignRepo: ESignRepo,
) : ViewModel() {

    private lateinit var verificationStep: ESignVerificationStep
    /**
     * Keyed by document id, so passing the same document twice replaces its timestamp instead of
     * adding a second pair.
     */
    private val docPaths = mutableMapOf<String, String>()
    private val pdfPaths = mutableMapOf<Int, String>()

    val downloadState = MutableStateFlow<UiState>(UiState.Idle)
    val acceptState = MutableStateFlow<UiState>(UiState.Idle)

    val currentIndex = MutableStateFlow(0)
    /**
     * Computed once on first read, so it keeps the document count of the step that was set at that
     * moment.
     */
    val pageCount by lazy { verificationStep.docsToSign.size }

    override fun onCleared() {
        eSignRepo.ensureDirectory()
        super.onCleared()
    }

    fun accept(name: String, docIndex: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // The current document's pair is added before the map is sent, so the repo receives it
            // together with the pairs stored by earlier advanceToNext calls.
            val (id, time) = eSignRepo.pairIdWithTimestamp(verificationStep.docsToSign[docIndex])
            docPaths[id]= time
            acceptState.value = UiState.Loading
            val result = eSignRepo.accept(name, docPaths, time)
            val error = result.error
            if (error == null) {
                logEvent(ESignVerificationEvent(UploadedEvent(), pageCount))
                acceptState.value = UiState.Completed
            } else {
                logEvent(ESignVerificationEvent(FailedEvent(error.type.id, null, pageCount), pageCount))
                acceptState.value = UiState.Error(error)
            }
        }
    }

    /**
     * Returns null for an index with no stored path yet. Paths are kept by document index, so
     * downloads finishing out of order or again still give each document its own file.
     */
    fun getPdfPath(docIndex: Int): String? = pdfPaths[docIndex]

    /**
     * An empty list has lastIndex -1, so no index counts as last.
     */
    fun isLastDocument(docIndex: Int): Boolean = verificationStep.docsToSign.lastIndex == docIndex

    fun advanceToNext(docIndex: Int) {
        // Reset so the next document's screen does not start from the previous document's Success
        // state.
        downloadState.value = UiState.Idle

        eSignRepo.pairIdWithTimestamp(verificationStep.docsToSign[docIndex])
            .let { (id, time) ->
                docPaths[id]= time
            }
        currentIndex.value = docIndex + 1

        logEvent(ESignVerificationEvent(UploadedEvent(), pageCount))
    }

    fun setVerificationStepValue(eSignVerificationStep: ESignVerificationStep) {
        verificationStep = eSignVerificationStep
    }

    fun startDownload(docIndex: Int) {
        // Read before launching, so an out-of-range index throws on the caller's thread rather
        // than inside the coroutine.
        val sign = verificationStep.docsToSign[docIndex]
        viewModelScope.launch(Dispatchers.IO) {
            downloadState.value = UiState.Loading
            val result = eSignRepo.downloadDoc(sign)
            result?.let {
                pdfPaths[docIndex] = it
                downloadState.value = UiState.Success(it)
            } ?: kotlin.run{
                downloadState.value = UiState.NoPdf
            }
        }
    }

    internal sealed class UiState {
        object Idle : UiState()
        object Loading : UiState()
        object Completed : UiState()
        object NoPdf : UiState()
        data class Success(val pdfPath: String) : UiState()
        data class Error(val error: VerificationError) : UiState()
    }
}
