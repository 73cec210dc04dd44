/*
 * Fetches a stored file's bytes with an HTTP GET and returns them, or a typed error, as an
 * ApiResult instead of throwing. The location goes in as a query parameter on the relative "file/"
 * path. The host is read from the PlatformProvider on every call.
 */
package api

import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.request
import platform.PlatformProvider
import app.result.ApiResult
import app.result.ErrorType
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import java.net.UnknownHostException

class MediaDownloadApi(
    private val client: HttpClient,
    private val urlManager: PlatformProvider
) {
    suspend fun downloadMedia(
        location: String
    ): ApiResult<ByteArray> {
        return try {
            val response = client.request<ByteArray> {
                method = HttpMethod.Get
                url.takeFrom("file/?location=$location")
                url {
                    // The host is overridden after the relative path is applied, so the request
                    // targets whatever host PlatformProvider currently reports.
                    host = urlManager.url.host
                }
            }
            ApiResult.Success(response)
        } catch (e: Throwable) {
            // A ResponseException keeps its status code and message. An unknown host is reported
            // as no connectivity, and any other throwable becomes UnknownError.
            when (e) {
                is ResponseException -> {
                    val responseCode = (e.response.status.value)
                    ApiResult.Error(ErrorType.fromResponseCode(responseCode), e.message)
                }
                is UnknownHostException -> {
                    ApiResult.Error(ErrorType.NoInternetError)
                }
                else -> {
                    ApiResult.Error(ErrorType.UnknownError)
                }
            }
        }
    }
}
