/*
 * Reads the verification id from the holder and calls either the skip API with the geolocation
 * input id or the upload API with the body. It then turns the network result into the module's
 * ApiResult.
 */
package repository

import api.SkipApi
import app.location.upload.LocationUploadApi
import app.mapping.mapErrorType
import app.result.ApiResult as NetworkResult
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import com.bravirex.sdk_components.feature_data.location.domain.model.LocationIntelligenceRequestBody
import model.ApiResult
import prefetch.PrefetchDataHolder

/**
 * Sends the location input of the current verification; a skipped step goes through the skip
 * route of the same input instead.
 */
internal class LocationUploadRepository(
    private val locationUploadApi: LocationUploadApi,
    private val skipApi: SkipApi,
    private val prefetchDataHolder: PrefetchDataHolder
) {
    suspend fun upload(requestBody: LocationIntelligenceRequestBody, skipStep: Boolean): ApiResult<Unit> {
        // Throws before any request when the holder has no prefetched data yet.
        val verificationId = prefetchDataHolder.verificationId
        // When skipStep is true the request body is ignored.
        val result = if (skipStep) skipApi.skip(verificationId, GEOLOCATION_INPUT_ID)
        else locationUploadApi.uploadLocationApi(verificationId, requestBody)
        // Success carries only Unit. An error becomes a VerificationError built solely from its
        // mapped request error type.
        return when (result) {
            is NetworkResult.Success -> ApiResult(Unit)
            is NetworkResult.Error -> ApiResult(error = VerificationError(result.requestErrorType.mapErrorType()))
        }
    }

    private companion object {
        const val GEOLOCATION_INPUT_ID = "geolocation-data"
    }
}
