/*
 * Logs a started analytics event for a document page step, then uploads the step through the
 * repository on the IO dispatcher. The custom-document call is chosen when the page's document is
 * a CustomDoc. Progress is exposed as a StateFlow that is set to Loading when each upload starts
 * and ends at Success or Error. An INPUT_LOCKED error is mapped to Success rather than Error.
 * addDocument appends to the injected DocumentList, separately from any upload.
 */
package document.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import analytics.log

import model.ApiResult

import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import com.bravirex.sdk_components.feature_data.document.data.remote.model.DocUploadResponse
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep

import app.countries.DocumentList

import docupload.analytics.DocumentUploadEvent

import app.analytics.events.StartedEvent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import docupload.analytics.toDocPageAnalyticsData

import org.koin.core.component.KoinComponent

import prefetch.PrefetchDataHolder

import document.repo.DocUploadRepository

import app.verification3.VerificationError as VerificationErrorType

internal class DocUploadViewModel(
    private val docUploadRepository: DocUploadRepository,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val documentConsentRuntimeRepo: DocumentList,
) : ViewModel(), KoinComponent {

    /**
     * Success carries the response only for regular documents; custom uploads leave it null.
     */
    sealed class UploadState {
        object Loading : UploadState()
        data class Success(val docUploadResponse: DocUploadResponse? = null) : UploadState()
        data class Error(val error: VerificationError) : UploadState()
    }
    /**
     * Starts at Loading, so observers see Loading even before the first submit.
     */
    private val mutableState = MutableStateFlow<UploadState>(UploadState.Loading)
    val state: StateFlow<UploadState>
        get() = mutableState

    fun addDocument(doc: Document){
        documentConsentRuntimeRepo.documents.add(doc)
    }
    fun submit(docPageStep: DocPageStep<*>) {
        //analytics
        log(
            DocumentUploadEvent(
                uploadState = StartedEvent(),
                group = docPageStep.documentGroup,
                pageData = docPageStep.docPage.toDocPageAnalyticsData()
            )
        )
        // The cast to DocPageStep<CustomDoc> below relies on this check of the page's document.
        if (docPageStep.docPage.document is CustomDoc) {
            uploadCustomDocument(docPageStep as DocPageStep<CustomDoc>)
        } else {
            uploadDocument(docPageStep)
        }
    }

    private fun uploadCustomDocument(step: DocPageStep<CustomDoc>) {
        // Set before launching so the UI shows Loading while the request runs; a repeated submit
        // resets it the same way.
        mutableState.value = UploadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            val result =
                docUploadRepository.uploadCustomDoc(prefetchDataHolder.verificationId, step)
            val error = result.error
            // An input-locked error still counts as a successful upload
            mutableState.value = if (error != null && error.type != VerificationErrorType.INPUT_LOCKED) {
                UploadState.Error(error)
            } else {
                UploadState.Success()
            }
        }
    }

    private fun uploadDocument(step: DocPageStep<*>) {
        mutableState.value = UploadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            val result: ApiResult<DocUploadResponse?> =
                docUploadRepository.uploadDoc(prefetchDataHolder.verificationId, step)
            val error = result.error
            // Same error mapping as the custom path, but success keeps result.data, which may
            // itself be null.
            mutableState.value = if (error != null && error.type != VerificationErrorType.INPUT_LOCKED) {
                UploadState.Error(error)
            } else {
                UploadState.Success(result.data)
            }
        }
    }
}
