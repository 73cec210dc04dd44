/*
 * Provides VerificationService for voice liveness by passing the upload call to NetManager as a
 * lambda. Each call uses a new VoiceLivenessUploadHandler and a timeout of 120000L, and returns
 * whatever NetManager's result is.
 */
package app.elnetix

import app.countries.VerificationService
import model.ApiResult
import model.FeatureType
import uploadhandler.VoiceLivenessUploadHandler
import verification.network.NetManager
import voicelivenessapi.ElneTixUploadApi

internal class ElneTixRepo(
    private val netManager: NetManager,
    private val elneTixUploadApi: ElneTixUploadApi
) : VerificationService {
    override suspend fun fetchVerification(
        verificationId: String,
        path: String
    ): ApiResult<*> = netManager.processVerification(
        FeatureType.VOICE_LIVENESS,
        VoiceLivenessUploadHandler(),
        timeout = 120000L
    ) {
        elneTixUploadApi.upload(
            verificationId,
            path
        )
    }
}
