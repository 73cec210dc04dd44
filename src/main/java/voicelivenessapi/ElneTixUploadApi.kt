/*
 * Thin wrapper over MediaUploadApi that fixes the upload kind to VOICE_LIVENESS, so callers pass
 * only the verification id and the file path.
 */
package voicelivenessapi

import api.MediaUploadApi
import app.result.ApiResult
import io.ktor.client.HttpClient
import platform.PlatformProvider
import upload.kind.UploadKind

/**
 * Uploads a voice liveness video as the verification's "voice-video" input.
 */
internal class ElneTixUploadApi(
    client: HttpClient,
    urlManager: PlatformProvider,
) : MediaUploadApi(client, urlManager) {

    suspend fun upload(verificationId: String, filePath: String): ApiResult<Unit> =
        uploadMedia(verificationId, UploadKind.VOICE_LIVENESS, filePath)
}
