/*
 * Sends the document-related uploads of a verification: signed consent, custom document pages and
 * standard document pages. Each method wraps one API call in the network manager's
 * processVerification, passing its own feature type and response verifier, and returns the
 * ApiResult that comes back.
 */
package document.repo

import app.network2.CustomDocUploadApi
import app.network2.DocumentUploadApi
import app.network2.UploadDocumentConsentApi
import app.verification.parser.DocUploadVerifier
import app.verification.parser.StatusCodeVerifier
import app.verification.parser.TextResponseVerifier
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.prefetch.ConsentData
import com.bravirex.sdk_components.feature_data.document.data.remote.model.DocUploadResponse
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import verification.network.NetManager
import model.ApiResult
import model.FeatureType

internal class DocUploadRepository(
    private val netManager: NetManager,
    private val documentUploadApi: DocumentUploadApi,
    private val customDocUploadApi: CustomDocUploadApi,
    private val docConsentAPI: UploadDocumentConsentApi,
) {

    /**
     * Consent belongs to no document group, so group is null, and the flag that the skip path sets
     * to true is false here.
     */
    suspend fun uploadConsent(
        verificationId: String,
        consentData: ConsentData,
        signedAt: String,
    ): ApiResult<String> =
        netManager.processVerification(FeatureType.ADDITIONAL_CONSENT, TextResponseVerifier(), null, false) {
            docConsentAPI.uploadDocumentConsent(
                verificationId, consentData, signedAt
            )
        }

    /**
     * Takes its group from the step's own documentGroup; the step is typed to CustomDoc, so only
     * custom document pages reach this path.
     */
    suspend fun uploadCustomDoc(
        verificationId: String,
        step: DocPageStep<CustomDoc>
    ): ApiResult<out Any?> =
        netManager.processVerification(FeatureType.CUSTOM_DOCUMENT, StatusCodeVerifier(), group = step.documentGroup) {
            customDocUploadApi.uploadCustomDoc(
                verificationId, step.originalFilePath, step.docPage
            )
        }

    /**
     * Accepts a step of any page type but always reports it as FeatureType.DOCUMENT, with a
     * DocUploadResponse as the result payload.
     */
    suspend fun uploadDoc(
        verificationId: String,
        step: DocPageStep<*>,
    ): ApiResult<DocUploadResponse> {
        return netManager.processVerification(FeatureType.DOCUMENT, DocUploadVerifier(), group = step.documentGroup) {
            documentUploadApi.uploadDocument(
                verificationId, step.originalFilePath, step.docPage
            )
        }
    }
}
