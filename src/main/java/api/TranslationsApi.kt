/*
 * Fetches a translations JSON document with a GET and returns it as an ApiResult<JsonElement>. The
 * caller's URI supplies the path and query, but the host always comes from PlatformProvider's url.
 * Failures are mapped by HTTP status, unknown host or anything else, and cancellation is rethrown.
 */
package api

import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.request
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonElement
import platform.PlatformProvider
import app.result.ApiResult
import app.result.ErrorType
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

class TranslationsApi(
    private val client: HttpClient,
    private val urlManager: PlatformProvider
) {

    suspend fun getTranslationsForMerlinType(
        translationURI: String,
    ): ApiResult<JsonElement> {
        // runCatching also catches CancellationException, so the handler rethrows it rather than
        // returning an error.
        return runCatching {
            client.request<JsonElement> {
                method = HttpMethod.Get
                url.takeFrom(translationURI)
                url {
                    // This runs after takeFrom, so it replaces any host given in translationURI
                    // while keeping its scheme, port and path.
                    host = urlManager.url.host
                }
            }
        }.mapCatching {
            ApiResult.Success(it)
        }.getOrElse { throwable ->
            // Map the failure to an error type: HTTP status, missing network or anything else
            when (throwable) {
                is CancellationException -> throw throwable
                is ResponseException -> ApiResult.Error(
                    ErrorType.fromResponseCode(throwable.response.status.value),
                    throwable.message
                )
                is UnknownHostException -> ApiResult.Error(ErrorType.NoInternetError)
                else -> ApiResult.Error(ErrorType.UnknownError)
            }
        }
    }
}
