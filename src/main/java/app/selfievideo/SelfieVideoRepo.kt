/*
 * Implements the VerificationService for selfie video. It hands the upload call to NetManager
 * tagged as SELFIE_VIDEO with a fresh SelfieUploadVerifier, and returns whatever ApiResult that
 * produces.
 */
package app.selfievideo

import app.countries.VerificationService
import liveness.api.VideoLivenessApi
import model.ApiResult
import model.FeatureType
import selfie.SelfieUploadVerifier
import verification.network.NetManager

/**
 * Uploads a video liveness recording and waits for the server's verdict on it.
 */
internal class SelfieVideoRepo(
    private val netManager: NetManager,
    private val videoLivenessApi: VideoLivenessApi,
) : VerificationService {
    /**
     * path is the local recording's location and is passed to uploadVideo unchanged.
     */
    override suspend fun fetchVerification(verificationId: String, path: String): ApiResult<*> =
        netManager.processVerification(FeatureType.SELFIE_VIDEO, SelfieUploadVerifier()) {
            videoLivenessApi.uploadVideo(verificationId, path)
        }
}
