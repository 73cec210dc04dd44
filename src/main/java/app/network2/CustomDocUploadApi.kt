/*
 * Uploads one custom-document file to the server as a multipart POST and turns the outcome into an
 * ApiResult. The form carries the verification id, the upload kind's input code, optional document
 * metadata taken from the page, and the file bytes under the kind's multipart key. Only the host
 * is taken from PlatformProvider on each call. Failures are sorted into error types, while
 * cancellation is passed back to the caller.
 */
package app.network2

import app.media.AppUtils
import app.result.ApiResult
import app.result.ErrorType
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocPage
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import kotlinx.coroutines.CancellationException
import platform.PlatformProvider
import upload.kind.UploadKind
import java.io.File
import java.net.UnknownHostException

class CustomDocUploadApi(
    private val client: HttpClient,
    private val urlManager: PlatformProvider
) {

    /**
     * When docPage is null, only verificationId, inputId and the file part are sent, with no
     * document fields.
     */
    suspend fun uploadCustomDoc(
        verificationId: String, filePath: String,
        docPage: DocPage<CustomDoc>?
    ): ApiResult<Unit> {
        val input = UploadKind.CUSTOM_DOCUMENT
        // Built before the request; errors while reading the file are not mapped to an ApiResult
        val multiPartData = formData {
            append("verificationId", verificationId)
            append("inputId", input.code)
            if (docPage != null) {
                val doc = docPage.document
                append("documentType", doc.id)
                // Country and region are left out of the form when null, rather than sent as empty
                // values.
                doc.country?.code?.let { append("country", it) }
                doc.region?.let { append("region", it) }
                // A multi-page document always sends "multi", whatever side the page is. A
                // single-page front side sends "front", and every other single-page case sends
                // "back".
                append(
                    "pageId",
                    if (doc.isMultiPage) "multi" else if (docPage.isFrontSide) "front" else "back"
                )
            }
            val file = File(filePath)
            // multipart media file
            append(
                input.multiPartKey,
                file.readBytes(),
                Headers.build {
                    // If no MIME type is resolved for the path, the file part goes out without a
                    // Content-Type header.
                    val mimeType = AppUtils.getMimeType(filePath)
                    // Set content type header
                    mimeType?.let { append(HttpHeaders.ContentType, it) }
                    // Set content disposition header
                    append(HttpHeaders.ContentDisposition, "filename=" + file.name)
                }
            )
        }
        return try {
            // The response body is not used. Success means only that the request finished without
            // throwing.
            client.request<Unit> {
                this.method = HttpMethod.Post
                body = MultiPartFormDataContent(multiPartData)
                url("file")
                url {
                    // Only the host is replaced here, so the relative "file" path set just above
                    // is kept.
                    host = urlManager.url.host
                }
            }
            ApiResult.Success(Unit)
        } catch (e: Throwable) {
            // Cancellation of the caller is passed on. HTTP error responses map by status code and
            // keep the exception message. An unknown host becomes NoInternetError, and any other
            // failure becomes UnknownError without a message.
            if (e is CancellationException) throw e
            if (e is ResponseException) {
                val errorType =
                    ErrorType.fromResponseCode(e.response.status.value)
                return ApiResult.Error(errorType,e.message)
            }
            if (e is UnknownHostException) {
                return ApiResult.Error(ErrorType.NoInternetError,null)
            }
            return ApiResult.Error(ErrorType.UnknownError,null)
        }
    }
}
