/*
 * A thin wrapper over MediaUploadApi: uploadSelfie delegates to uploadMedia with
 * UploadKind.SELFIE, so building the request and the ApiResult come entirely from the parent.
 */
package api

import app.result.ApiResult
import io.ktor.client.HttpClient
import platform.PlatformProvider
import upload.kind.UploadKind

/**
 * Uploads a selfie photo as the verification's "selfie-photo" input.
 */
class SelfieUploadApi(
    client: HttpClient,
    urlManager: PlatformProvider,
) : MediaUploadApi(client, urlManager) {

    suspend fun uploadSelfie(verificationId: String, filePath: String): ApiResult<Unit> =
        uploadMedia(verificationId, UploadKind.SELFIE, filePath)
}
