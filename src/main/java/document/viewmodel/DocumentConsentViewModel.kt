/*
 * Decides whether a consent upload is needed and performs it. consentRequired is true only when
 * the injected DocumentList holds a Brazilian driving licence or national ID and the prefetched
 * data carries at least one consent entry. uploadConsent sends the first consent entry with the
 * given signing time on the provider's IO dispatcher, moving state from Idle to Loading and then
 * to Success or Error. Call it only when consentRequired is true, since it force-unwraps
 * consentData.
 */
package document.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bravirex.sdk_components.common.models.clean.verification.VerificationError

import app.common.DispatcherProvider
import app.common.isBrazilianDrivingLicense
import app.common.isBrazilianNationalId

import app.countries.DocumentList

import app.koin.KoinComponentHost

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.koin.core.component.inject

import prefetch.PrefetchDataHolder

import document.repo.DocUploadRepository

internal class DocumentConsentViewModel(
    private val docUploadRepository: DocUploadRepository,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val dispatcher: DispatcherProvider
) : ViewModel(), KoinComponentHost {

    private val consentRuntimeRepo: DocumentList by inject()

    sealed class ConsentState {
        object Idle : ConsentState()
        object Loading : ConsentState()
        object Success : ConsentState()
        data class Error(val error: VerificationError) : ConsentState()
    }
    val consentRequired: Boolean
        get() {
            // Matches either a Brazilian driving licence or a Brazilian national ID.
            val isBrazilianDriving = consentRuntimeRepo.documents.any { doc ->
                doc.isBrazilianDrivingLicense() || doc.isBrazilianNationalId()
            }

            val hasConsent = !prefetchDataHolder.prefetchedData.consentData.isNullOrEmpty()
            return isBrazilianDriving && hasConsent
        }
    private val mutableState = MutableStateFlow<ConsentState>(ConsentState.Idle)
    val state: StateFlow<ConsentState>
        get() = mutableState

    fun uploadConsent(signedAt: String) {
        // Throws if consentData is null or empty; this runs before Loading is set, so a failure
        // leaves the state unchanged.
        val consent =
            prefetchDataHolder.prefetchedData.consentData!!.first()
        mutableState.value = ConsentState.Loading
        viewModelScope.launch(dispatcher.io) {
            val result =
                docUploadRepository.uploadConsent(prefetchDataHolder.verificationId, consent, signedAt)
            val error = result.error
            // Any error, including input-locked, ends in Error here, unlike document uploads.
            mutableState.value = if (error == null) {
                ConsentState.Success
            } else {
                ConsentState.Error(error = error)
            }
        }
    }
}
