/*
 * Posts phone-verification input to one endpoint, verifications/{verificationId}/inputs/{feature
 * id}, in two steps: sendSms sends the number, country code, dialing code and default language,
 * and processVerification sends the same fields plus the SMS code. Neither method throws to its
 * caller. Every failure becomes an ApiResult.Error: an HTTP error response is mapped from its
 * status code, an unresolvable host becomes NoInternetError, and anything else becomes
 * UnknownError.
 */
package app.phoneverification

import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.feature_data.phonevalidation.data.remote.model.PhoneUploadData
import com.bravirex.sdk_components.feature_data.phonevalidation.data.remote.model.PhoneUploadRequestBody
import model.FeatureType
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import locale.LocaleManager
import java.net.UnknownHostException
import app.result.ApiResult
import app.result.ErrorType

internal class PhoneInputApi(private val httpClient: HttpClient) {
    suspend fun sendSms(
        verificationId: String,
        phoneNumber: String,
        selectedCountry: Country,
    ): ApiResult<Unit> =
        try {
            // The same feature id goes into both the URL path and the request body.
            val feature = FeatureType.PHONE_VERIFICATION.id
            httpClient.post<Unit>("verifications/$verificationId/inputs/$feature") {
                contentType(ContentType.Application.Json)
                val phoneUploadData = PhoneUploadData(
                    phoneNumber = phoneNumber,
                    countryCode = selectedCountry.code,
                    selectedCountry = selectedCountry.dialingCode,
                    language = LocaleManager.getDefaultLanguage()
                )
                body = PhoneUploadRequestBody(phoneUploadData, feature)
            }
            ApiResult.Success(Unit)
        } catch (e: Throwable) {
            // Catching Throwable turns any failure while building or sending the request into an
            // Error result. Only ResponseException keeps the server's message.
            when (e) {
                is ResponseException -> ApiResult.Error(ErrorType.fromResponseCode(e.response.status.value), e.message)
                is UnknownHostException -> ApiResult.Error(ErrorType.NoInternetError)
                else -> ApiResult.Error(ErrorType.UnknownError)
            }
        }

    suspend fun processVerification(
        verificationId: String,
        phoneNumber: String,
        selectedCountry: Country,
        code: String
    ): ApiResult<Unit> =
        try {
            val feature = FeatureType.PHONE_VERIFICATION.id
            httpClient.post<Unit>("verifications/$verificationId/inputs/$feature") {
                contentType(ContentType.Application.Json)
                val phoneUploadData = PhoneUploadData(
                    phoneNumber = phoneNumber,
                    countryCode = selectedCountry.code,
                    selectedCountry = selectedCountry.dialingCode,
                    language = LocaleManager.getDefaultLanguage(),
                    smsCode = code
                )
                body = PhoneUploadRequestBody(phoneUploadData, feature)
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
