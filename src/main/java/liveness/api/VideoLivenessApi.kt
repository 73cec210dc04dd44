/*
 * Uploads a recorded liveness video for a verification by handing the file path to the inherited
 * uploadMedia with the VIDEO_LIVENESS kind.
 */
package liveness.api

import api.MediaUploadApi
import app.result.ApiResult
import io.ktor.client.HttpClient
import platform.PlatformProvider
import upload.kind.UploadKind

internal class VideoLivenessApi(
    client: HttpClient,
    urlManager: PlatformProvider,
) : MediaUploadApi(client, urlManager) {

    suspend fun uploadVideo(
        verificationId: String,
        filePath: String,
    ): ApiResult<Unit> = uploadMedia(verificationId, UploadKind.VIDEO_LIVENESS, filePath)
}
