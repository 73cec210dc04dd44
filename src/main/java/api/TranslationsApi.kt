package api

import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.request
import java.net.UnknownHostException
import kotlinx.serialization.json.JsonElement
import platform.PlatformProvider
import app.result.ApiResult
import app.result.ErrorType
import rk.r1_2
import rk.x0_2

internal class TranslationsApi(
    private val client: HttpClient,
    private val urlManager: PlatformProvider
) {

    /**
     * The response is kept as a raw JsonElement; a body that cannot be read as JSON falls into the
     * Generic error branch.
     */
    suspend fun getTranslationsForMerlinType(
        translationURI: String,
    ): ApiResult<JsonElement> {
        val requestMethod = x0_2.j.b()
        return runCatching {
            client.request<JsonElement> {
                method = requestMethod
                r1_2.i(url, translationURI)
                url {
                    // The base URL is read from the environment on every call, so a changed
                    // environment applies to the next request.
                    o(urlManager.environment().baseUrl())
                }
            }
        }.mapCatching {
            ApiResult.Success(it)
        }.getOrElse { throwable ->
            // Map the failure to an error type: HTTP status, missing network or anything else
            when (throwable) {
                is ResponseException -> ApiResult.Error(
                    ErrorType.fromStatusCode(throwable.response.status.b0()),
                    throwable.message
                )
                is UnknownHostException -> ApiResult.Error(ErrorType.Network)
                else -> ApiResult.Error(ErrorType.Generic)
            }
        }
    }
}
