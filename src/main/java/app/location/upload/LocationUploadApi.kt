/*
 * Posts a LocationIntelligenceRequestBody as JSON to a verification's geolocation-data endpoint
 * with a Ktor HttpClient. A successful call yields the response body as a String in
 * ApiResult.Success, and caught failures become ApiResult.Error values.
 */
package app.location.upload

import app.result.ApiResult
import app.result.ErrorType
import com.bravirex.sdk_components.feature_data.location.domain.model.LocationIntelligenceRequestBody
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

internal class LocationUploadApi(private val client: HttpClient) {

    /**
     * Failures are returned as ApiResult.Error rather than thrown; a cancellation is thrown on.
     */
    suspend fun uploadLocationApi(
        verificationId: String,
        requestBody: LocationIntelligenceRequestBody
    ): ApiResult<String> = kotlin.runCatching {
        client.post<String>("verifications/$verificationId/inputs/geolocation-data") {
            contentType(ContentType.Application.Json)
            body = requestBody
        }
    }.mapCatching { ApiResult.Success(it) }.getOrElse { exception ->
        when (exception) {
            is CancellationException -> throw exception
            is ResponseException -> {
                // When Ktor signals a non-success status as ResponseException, the numeric code,
                // for example 404, is passed to ErrorType.fromResponseCode, and the exception
                // message is kept.
                ApiResult.Error(
                    ErrorType.fromResponseCode(exception.response.status.value),
                    exception.message
                )
            }
            is UnknownHostException -> {
                // A failed host name lookup is reported as no internet.
                ApiResult.Error(
                    ErrorType.NoInternetError
                )
            }
            else -> {
                ApiResult.Error(
                    ErrorType.UnknownError
                )
            }
        }
    }
}
