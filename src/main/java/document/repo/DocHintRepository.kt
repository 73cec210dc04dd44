/*
 * Skips the document step of a verification: it picks the feature type, then sends the skip
 * request through the network manager with a status-code fallback verifier and the document group.
 */
package document.repo

import api.SkipApi
import app.verification.parser.StatusCodeFallbackVerifier
import verification.network.NetManager
import model.ApiResult
import model.FeatureType

internal class DocHintRepository(
    private val netManager: NetManager,
    private val skipApi: SkipApi,
) {
    /**
     * The skipType is derived from the documentType: "custom-*" → CUSTOM_DOCUMENT, otherwise DOCUMENT.
     */
    suspend fun skip(
        verificationId: String,
        documentType: String,
        group: Int,
    ): ApiResult<out Any?> {
        val skipType = if (documentType.startsWith("custom-")) {
            FeatureType.CUSTOM_DOCUMENT
        } else {
            FeatureType.DOCUMENT
        }
        // The same skipType goes both to the manager and, as its id, into the request, so the two
        // always agree.
        return netManager.processVerification(skipType, StatusCodeFallbackVerifier(), group, true) {
            skipApi.skipWithDocument(verificationId, skipType.id, documentType, group)
        }
    }
}
