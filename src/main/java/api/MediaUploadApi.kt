/*
 * Uploads a local file together with verification metadata as a multipart POST and reports the
 * outcome as an ApiResult. uploadMedia builds all form parts first: the identifiers, then optional
 * document fields taken from a DocPage, then the file bytes with their MIME type and filename.
 * Only after that does it send the request to the "file" path on the host from PlatformProvider.
 */
package api

import com.bravirex.sdk_components.common.models.clean.DocPage
import io.ktor.client.HttpClient
import io.ktor.client.features.ResponseException
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.request
import io.ktor.client.request.url
import app.media.AppUtils
import platform.PlatformProvider
import app.result.ApiResult
import app.result.ErrorType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import upload.kind.UploadKind
import java.io.File
import java.net.UnknownHostException

/**
 * The class and uploadMedia are open, so subclasses can replace the upload behaviour.
 */
open class MediaUploadApi(
    private val client: HttpClient,
    private val urlManager: PlatformProvider
) {
    internal open suspend fun uploadMedia(
        verificationId: String,
        mediaType: UploadKind,
        filePath: String,
        docPage: DocPage<*>? = null
    ): ApiResult<Unit> {
        // Form parts are built before the request; failures here are not mapped to an error result
        val formParts = formData {
            append("verificationId", verificationId)
            append("inputId", mediaType.code)

            // When docPage is null, only verificationId, inputId and the file part are sent.
            docPage?.let { docPage ->
                val document = docPage.document
                append("documentType", document.id)
                document.country?.let { country ->
                    append("country", country.code)
                }
                document.region?.let { region ->
                    append("region", region)
                }
                // A null result from serialize or toFieldMap adds no part.
                document.serialize()?.let { overriddenFields ->
                    append("overriddenFields", overriddenFields)
                }
                document.toFieldMap()?.let { customProperties ->
                    customProperties.forEach {
                        // Each map entry becomes its own form part named by its key. A key that
                        // matches an earlier name, such as "country", adds a second part with that
                        // name.
                        append(it.key, it.value)
                    }
                }

                val pageId = if (docPage.isFrontSide) "front" else "back"
                append("pageId", pageId)
            }

            // The whole file is read into memory here, so a missing or unreadable file throws
            // before any request is made.
            val file = File(filePath)
            append(
                key = mediaType.multiPartKey,
                value = file.readBytes(),
                headers = HeadersBuilder().apply {
                    // When getMimeType returns null, the file part is sent without a Content-Type
                    // header.
                    AppUtils.getMimeType(filePath)
                        ?.run {
                            append(HttpHeaders.ContentType, this)
                        }
                    append(HttpHeaders.ContentDisposition, "filename=${file.name}")
                }.build()
            )
        }

        return try {
            client.request<Unit> {
                method = HttpMethod.Post
                body = MultiPartFormDataContent(formParts)
                url("file")
                url { host = urlManager.url.host }
            }

            ApiResult.Success(Unit)
        } catch (e: Throwable) {
            // Status, host and other failures are mapped the same way as in MediaDownloadApi.
            when (e) {
                is ResponseException -> {
                    val responseCode = (e.response.status.value)
                    ApiResult.Error(ErrorType.fromResponseCode(responseCode), e.message)
                }
                is UnknownHostException ->
                    ApiResult.Error(ErrorType.NoInternetError)
                else -> ApiResult.Error(ErrorType.UnknownError)
            }
        }
    }
}
