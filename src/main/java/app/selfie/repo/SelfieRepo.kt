/*
 * Uploads a selfie by passing the API call to NetManager's verification flow, tagged as the SELFIE
 * feature. A new SelfieUploadVerifier checks each call, so the result never carries data.
 */
package app.selfie.repo

import api.SelfieUploadApi
import model.ApiResult
import model.FeatureType
import selfie.SelfieUploadVerifier
import verification.network.NetManager

class SelfieRepo(
    private val netManager: NetManager,
    private val selfieUploadApi: SelfieUploadApi
) {
    suspend fun upload(id: String, vIdNonce: String): ApiResult<Nothing> {
        return netManager.processVerification(
            FeatureType.SELFIE, SelfieUploadVerifier()) {
            selfieUploadApi.uploadSelfie(id, vIdNonce)
        }
    }
}
