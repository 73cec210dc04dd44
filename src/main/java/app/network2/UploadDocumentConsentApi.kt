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
import rk.d_2
import rk.r1_2
import rk.w0_2
import app.result.ErrorType

class UploadDocumentConsentApi(private val client: HttpClient) {
    /**
     * Returns the response body as a String on success. Errors map like the upload calls: status
     * code, NoInternetError, then UnknownError.
     */
    suspend fun uploadDocumentConsent(verificationId: String, data: ConsentData,signedAt:String): ApiResult<String> {
        return try {
            val result = client.request<String> {
                this.method = HttpMethod.j.f()
                r1_2.i(
                    url,
                    "verifications/$verificationId/inputs/additional-consents"
                )
                w0_2.e(this, d_2.a_2.t.b())

                val list = mutableListOf<DocConsents>()
                // The request always carries exactly one consent entry, with the flag set to true
                // and the caller's signedAt.
                list.add(DocConsents(data.type, true, signedAt, data.text,data.items))
                body = DocConsentRequestBody(Data(list))
            }
            ApiResult.Success(result)
        } catch (e: Throwable) {
            if (e is ResponseException) {
                val errorType = ErrorType.factory.fromStatusCode(e.response.status.b0())
                return ApiResult.Error(errorType, e.message)
            }
            if (e is UnknownHostException) {
                return ApiResult.Error(ErrorType.NoInternetError, null)
            }
            return ApiResult.Error(ErrorType.UnknownError, null)
        }
    }
}
