/*
 * Posts to the verification's connection-data input and turns the outcome into an ApiResult
 * instead of throwing. The caller only learns whether the request was accepted; the result itself
 * is not read from this response.
 */
package connection

import app.result.ApiResult
import app.result.ErrorType
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import model.FeatureType

/**
 * Asks the server to check the connection data (IP country, VPN) of the verification again; the
 * verdict arrives on the socket as the connection-data input's result.
 */
class ConnectionApi(private val client: HttpClient) {

    /**
     * Cancellation is rethrown so coroutine cancellation still propagates. An HTTP error maps
     * through its status code and keeps its message, an unresolvable host gives NoInternetError,
     * and anything else gives UnknownError.
     */
    suspend fun fetchConnectionData(verificationId: String): ApiResult<Unit> = runCatching {
        client.post<Unit>("verifications/$verificationId/inputs/${FeatureType.CONNECTION_DATA.id}") {
            contentType(ContentType.Application.Json)
            // The empty map is sent as an empty JSON object, so the request has a JSON body with
            // no fields.
            body = emptyMap<String, String>()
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
