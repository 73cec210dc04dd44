/*
 * Implements the email verification repository by sending every call through
 * NetManager.processVerification, tagged with the EMAIL_VERIFICATION feature type and given a new
 * TextResponseVerifier as the mapper. The network request itself is passed as the trailing lambda.
 * Submit, verify and resend use EmailProcessApi, while skip uses SkipApi. Resending a code sends
 * the same request as submitting. The class keeps no state beyond its three injected
 * collaborators.
 */
package app.emailverification

import email.remote.EmailProcessApi
import app.emailverification.domain.EmailVerificationRepository
import app.verification.parser.TextResponseVerifier
import model.ApiResult
import model.FeatureType
import model.withLabel
import api.SkipApi
import verification.network.NetManager

internal class EmailVerificationRepositoryImpl(
    private val netManager: NetManager,
    private val emailProcessApi: EmailProcessApi,
    private val skipApi: SkipApi,
) : EmailVerificationRepository {

    /**
     * Only submitEmail passes its result through withLabel, using the same labelState it sent to
     * the API.
     */
    override suspend fun submitEmail(verificationId: String, labelState: String): ApiResult<String> =
        netManager.processVerification(
            verificationType = FeatureType.EMAIL_VERIFICATION,
            mapper = TextResponseVerifier(),
        ) {
            emailProcessApi.submitEmail(verificationId, labelState)
        }.withLabel(labelState)

    override suspend fun verifyEmail(
        email: String,
        code: String,
        verificationId: String,
    ) = netManager.processVerification(
        verificationType = FeatureType.EMAIL_VERIFICATION,
        mapper = TextResponseVerifier(),
    ) {
        emailProcessApi.verifyEmail(email, code, verificationId)
    }

    /**
     * Resend reuses submitEmail and passes the email as its labelState argument, so the result is
     * labelled with the email.
     */
    override suspend fun resendCode(verificationId: String, email: String) = submitEmail(verificationId, email)

    /**
     * Unlike submit and verify, skip passes null as the third argument and matches the skip
     * verdict by its top-level id.
     */
    override suspend fun skip(verificationId: String) = netManager.processVerification(
        verificationType = FeatureType.EMAIL_VERIFICATION,
        mapper = TextResponseVerifier(),
        null,
        isSkipStep = true,
    ) {
        skipApi.skip(verificationId, FeatureType.EMAIL_VERIFICATION.id)
    }
}
