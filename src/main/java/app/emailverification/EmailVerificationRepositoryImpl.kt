package app.emailverification

import email.remote.EmailProcessApi
import emailrepository.EmailVerificationRepository
import emailrequest.EmailSubmitRequest
import emailrequest.EmailVerificationRequest
import model.ApiResult
import model.FeatureType
import skip.SkipApi
import verification.network.NetManager

/**
 * Every call is wrapped in netManager.processVerification under the EMAIL_VERIFICATION feature
 * type.
 */
internal class EmailVerificationRepositoryImpl(
    private val netManager: NetManager,
    private val emailProcessApi: EmailProcessApi,
    private val skipApi: SkipApi,
) : EmailVerificationRepository {

    /**
     * The result is tagged with the same labelState that was sent to the API.
     */
    override suspend fun submitEmail(email: String, labelState: String): ApiResult<String> =
        netManager.processVerification(
            featureType = FeatureType.EMAIL_VERIFICATION,
            requestModel = EmailSubmitRequest(),
        ) {
            emailProcessApi.submitEmail(email, labelState)
        }.withLabel(labelState)

    override suspend fun verifyEmail(
        email: String,
        code: String,
        verificationId: String,
    ) = netManager.processVerification(
        featureType = FeatureType.EMAIL_VERIFICATION,
        requestModel = EmailVerificationRequest(),
    ) {
        emailProcessApi.verifyEmail(email, code, verificationId)
    }

    /**
     * Unlike submit and verify, skip passes null as the third argument and asks for compact
     * error-only mapping.
     */
    override suspend fun skip(email: String) = netManager.processVerification(
        featureType = FeatureType.EMAIL_VERIFICATION,
        requestModel = EmailVerificationRequest(),
        null,
        useCompactErrorOnlyMapping = true,
    ) {
        skipApi.skip(email, FeatureType.EMAIL_VERIFICATION.value)
    }
}
