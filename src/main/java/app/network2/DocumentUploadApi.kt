/*
 * Uploads a document file by handing the verification id, path and optional page, unchanged, to
 * MediaUploadApi.uploadMedia with kind DOCUMENT. Building the request and mapping errors happen in
 * the base class.
 */
package app.network2

import api.MediaUploadApi
import app.result.ApiResult
import com.bravirex.sdk_components.common.models.clean.DocPage
import io.ktor.client.HttpClient
import platform.PlatformProvider
import upload.kind.UploadKind

internal class DocumentUploadApi(
    client: HttpClient,
    urlManager: PlatformProvider
) :
    MediaUploadApi(client, urlManager) {
    suspend fun uploadDocument(
        verificationId: String,
        filePath: String,
        docPage: DocPage<*>?
    ): ApiResult<Unit> {
        return this.uploadMedia(verificationId, UploadKind.DOCUMENT, filePath, docPage)
    }
}
