/*
 * Records one additional consent for a verification by POSTing a JSON body and returning the
 * response text as a success. The body wraps a single DocConsents entry, built from ConsentData
 * and the given signedAt, inside DocConsentRequestBody(Data(...)). Failures map the same way as
 * the file upload: cancellation is rethrown, HTTP errors map by status code, an unknown host
 * becomes NoInternetError, and anything else becomes UnknownError.
 */
package app.network2

import app.result.ApiResult
import com.bravirex.sdk_components.common.models.clean.prefetch.ConsentData
import com.bravirex.sdk_components.feature_data.document.domain.model.Data
import com.bravirex.sdk_components.feature_data.document.domain.model.DocConsentRequestBody
import com.bravirex.sdk_components.feature_data.document.domain.model.DocConsents
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import app.result.ErrorType

class UploadDocumentConsentApi(private val client: HttpClient) {
    suspend fun uploadDocumentConsent(verificationId: String, data: ConsentData,signedAt:String): ApiResult<String> {
        return try {
            val result = client.request<String> {
                this.method = HttpMethod.Post
                // verificationId is placed into the relative path exactly as given.
                url.takeFrom(
                    "verifications/$verificationId/inputs/additional-consents"
                )
                // The content type is declared as JSON so the body object can be serialized as
                // JSON.
                contentType(ContentType.Application.Json)

                val list = mutableListOf<DocConsents>()
                // The list always holds exactly one entry, and its consent flag is always true.
                // signedAt is passed through unchanged.
                list.add(DocConsents(data.type, true, signedAt, data.text,data.items))
                body = DocConsentRequestBody(Data(list))
            }
            // result is the raw response body as a String.
            ApiResult.Success(result)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            if (e is ResponseException) {
                val errorType = ErrorType.fromResponseCode(e.response.status.value)
                return ApiResult.Error(errorType, e.message)
            }
            if (e is UnknownHostException) {
                return ApiResult.Error(ErrorType.NoInternetError, null)
            }
            return ApiResult.Error(ErrorType.UnknownError, null)
        }
    }
}
