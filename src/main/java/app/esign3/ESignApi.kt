/*
 * Sends a finished e-signature for one verification as a JSON PUT and turns the outcome into an
 * ApiResult. The body holds the signer name, one read record per document entry and the signing
 * time. Failures are returned as errors rather than thrown, except coroutine cancellation, which
 * is rethrown so the caller's scope still cancels.
 */
package app.esign3

import model.FeatureType
import app.result.ApiResult
import app.result.ErrorType
import com.bravirex.sdk_components.feature_data.esign.data.remote.model.ESignData
import com.bravirex.sdk_components.feature_data.esign.data.remote.model.ESignReadDetails
import com.bravirex.sdk_components.feature_data.esign.data.remote.model.ESignUploadRequestBody
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.put
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ESignApi(private val client: HttpClient) {

    /**
     * A response error becomes an ErrorType picked by its status code, so a 503 gives
     * ServerError(503). An unknown host gives NoInternetError, and any other failure gives
     * UnknownError.
     */
    suspend fun submitESign(
        verificationId: String,
        name: String,
        documentIdToReadTime: Map<String, String>,
        signedAt: String
    ): ApiResult<Unit> = runCatching {
        client.put<Unit>("verifications/$verificationId/inputs/${FeatureType.E_SIGN.id}") {
            // JSON request body
            contentType(ContentType.Application.Json)
            // Each map entry becomes one ESignReadDetails of key and value, so an empty map sends
            // an empty list.
            body = ESignUploadRequestBody(ESignData(
                name,
                documentIdToReadTime.map { ESignReadDetails(it.key, it.value) },
                signedAt,
            ))
        }
    }.mapCatching { ApiResult.Success(it) }
        .getOrElse { exception ->
            when (exception) {
                is CancellationException -> throw exception
                is ResponseException -> ApiResult.Error(
                    ErrorType.fromResponseCode(exception.response.status.value),
                    exception.message
                )
                is UnknownHostException -> ApiResult.Error(ErrorType.NoInternetError)
                else -> ApiResult.Error(ErrorType.UnknownError)
            }
        }
}
