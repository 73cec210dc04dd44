/*
 * Sends three POST requests through the injected Ktor HttpClient: a form-encoded OAuth token
 * request, a JSON verification creation with a bearer token, and a JSON signals upload. Each
 * method builds an HttpRequestBuilder, decodes the response into the requested type and returns
 * ApiResult.Success. Any thrown exception is turned into ApiResult.Error by errorResult, so
 * callers check the result instead of catching exceptions.
 */
package app.initialization

import android.util.Base64
import com.bravirex.sdk_components.common.models.api.request.signals.SignalsDataBody
import com.bravirex.sdk_components.common.models.clean.MetadataProxy
import com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.request.CreateVerificationRequestBody
import com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response.CreateVerificationResponse
import com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response.NewAuthorizationTokenResponse
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.json.Json
import app.result.ApiResult
import app.result.ErrorType
import java.net.UnknownHostException

/**
 * The client sends every request, and jsonBuilder is used only to convert verification metadata.
 */
class InitializationApi(
    private val client: HttpClient,
    private val jsonBuilder: Json
) {

    /**
     * A null flowId leaves the flow_id field out of the form entirely.
     */
    suspend fun createAuthToken(
        clientId: String,
        flowId: String?
    ): ApiResult<NewAuthorizationTokenResponse> {
        return try {
            val request = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url.takeFrom("oauth/token")
                // Client id with an empty secret as Basic credentials
                header(
                    "Authorization",
                    "Basic ${Base64.encodeToString(String.format("%s:", clientId).toByteArray(), Base64.NO_WRAP)}"
                )
                // FormDataContent sends these fields URL-encoded, and the client id goes both in
                // the Basic header and as application_key.
                body = FormDataContent(
                    Parameters.build {
                        append("grant_type", "application_key")
                        append("application_key", clientId)
                        append("scope", "openid verification_flow")
                        flowId?.let { append("flow_id", it) }
                    }
                )
            }
            val result = client.request<NewAuthorizationTokenResponse>(request)
            ApiResult.Success(result)
        } catch (exception: Throwable) {
            exception.errorResult()
        }
    }

    /**
     * A null metadataProxy gives the request body a null metadata value instead of failing.
     */
    suspend fun createVerification(
        accessToken: String?,
        flowId: String?,
        identityId: String?,
        metadataProxy: MetadataProxy?
    ): ApiResult<CreateVerificationResponse> {
        return try {
            val request = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url.takeFrom("verifications")
                // The OAuth access token is a bearer credential
                header(
                    "Authorization",
                    "Bearer $accessToken"
                )
                contentType(ContentType.Application.Json)
                body = CreateVerificationRequestBody(
                    flowId,
                    identityId,
                    metadataProxy?.toJsonObject()?.let {
                        // The proxy's JSON object is turned into a string and parsed again, so the
                        // serializable request body holds a kotlinx JsonElement.
                        jsonBuilder.parseToJsonElement(it.toString())
                    }
                )
            }
            val result = client.request<CreateVerificationResponse>(request)
            ApiResult.Success(result)
        } catch (exception: Throwable) {
            exception.errorResult()
        }

    }

    /**
     * This request sets no Authorization header, unlike the other two.
     */
    suspend fun sendSignalsData(signalsDataBody: SignalsDataBody): ApiResult<Unit> {
        return try {
            val request = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url.takeFrom("/verification/v1/signals")
                contentType(ContentType.Application.Json)
                body = signalsDataBody
            }

            // With Unit as the response type the body is not used, so Success here only means no
            // exception was thrown.
            val result = client.request<Unit>(request)
            ApiResult.Success(result)
        } catch (exception: Throwable) {
            exception.errorResult()
        }
    }


    /**
     * ResponseException keeps the HTTP status, so a 401, for example, becomes
     * ErrorType.fromResponseCode(401) along with the exception message. A host that can't be
     * resolved maps to NoInternetError, and everything else maps to UnknownError with no message.
     */
    private fun <T> Throwable.errorResult(): ApiResult<T> {
        return when (this) {
            is ResponseException -> {
                ApiResult.Error(
                    ErrorType.fromResponseCode(this.response.status.value),
                    this.message
                )
            }
            is UnknownHostException -> ApiResult.Error(ErrorType.NoInternetError)
            else -> ApiResult.Error(ErrorType.UnknownError)
        }
    }
}
