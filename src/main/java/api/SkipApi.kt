/*
 * Sends a PUT to the skip endpoint for one input of a verification and turns the outcome into an
 * ApiResult<Unit>. Both public methods go through skipInternal, which builds the request and maps
 * failures. skipWithDocument adds a JSON body through the builder lambda, while skip sends none.
 * HTTP status errors, unknown hosts and all other failures each become a distinct error type.
 */
package api

import com.bravirex.sdk_components.common.models.api.request.SkipDocRequestBody
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import app.result.ApiResult
import app.result.ErrorType
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom

internal class SkipApi(private val client: HttpClient) {
    suspend fun skip(verificationId: String, inputId: String): ApiResult<Unit> {
        return skipInternal(
            verificationId = verificationId,
            inputId = inputId
        )
    }

    /**
     * The body is set inside the builder lambda, so it is attached only on this path.
     */
    suspend fun skipWithDocument(verificationId: String, inputId: String, documentType: String, group: Int): ApiResult<Unit> {
        return skipInternal(
            verificationId = verificationId,
            inputId = inputId,
            requestBuilder = {
                body = SkipDocRequestBody(documentType, group)
            }
        )
    }

    /**
     * requestBuilder runs last in the request block, so it can add a body or override the method,
     * URL or content type set before it.
     */
    private suspend fun skipInternal(
        verificationId: String,
        inputId: String,
        requestBuilder: HttpRequestBuilder.() -> Unit = {}
    ): ApiResult<Unit> {
        // For example, verificationId "v1" and inputId "i2" give verifications/v1/inputs/i2/skip.
        val path = "verifications/$verificationId/inputs/$inputId/skip"
        // runCatching also catches CancellationException, which is why the handler below rethrows
        // it to keep coroutine cancellation working.
        return runCatching {
            client.request<Unit> {
                method = HttpMethod.Put
                url.takeFrom(path)
                contentType(ContentType.Application.Json)
                requestBuilder()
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
