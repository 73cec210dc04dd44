/*
 * Sends both email steps through one private post. submitEmail and verifyEmail differ only in
 * whether the code goes into EmailUploadData, and both add the default language from
 * LocaleManager. post wraps the data with the feature id, posts it to the verification's email
 * input and returns an ApiResult.
 */
package email.remote

import app.result.ApiResult
import app.result.ErrorType
import com.bravirex.sdk_components.feature_data.email.data.remote.model.EmailUploadData
import com.bravirex.sdk_components.feature_data.email.data.remote.model.EmailUploadRequestBody
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.UnknownHostException
import locale.LocaleManager
import model.FeatureType

/**
 * Posts the email input: the address alone asks the server to send a code, the address with
 * confirmationCode verifies it. The server's verdict comes on the socket.
 */
internal class EmailProcessApi(private val httpClient: HttpClient) {
    suspend fun submitEmail(verificationId: String, email: String): ApiResult<Unit> =
        post(verificationId, EmailUploadData(email, LocaleManager.getDefaultLanguage()))

    /**
     * The parameter order differs from submitEmail: here verificationId comes last.
     */
    suspend fun verifyEmail(email: String, code: String, verificationId: String): ApiResult<Unit> =
        post(verificationId, EmailUploadData(email, LocaleManager.getDefaultLanguage(), code))

    private suspend fun post(verificationId: String, data: EmailUploadData): ApiResult<Unit> =
        try {
            // The same feature id names both the URL path segment and the body's feature field.
            val feature = FeatureType.EMAIL_VERIFICATION.id
            httpClient.post<Unit>("verifications/$verificationId/inputs/$feature") {
                contentType(ContentType.Application.Json)
                body = EmailUploadRequestBody(data, feature)
            }
            ApiResult.Success(Unit)
        } catch (e: Throwable) {
            when (e) {
                is ResponseException -> ApiResult.Error(ErrorType.fromResponseCode(e.response.status.value), e.message)
                is UnknownHostException -> ApiResult.Error(ErrorType.NoInternetError)
                else -> ApiResult.Error(ErrorType.UnknownError)
            }
        }
}
