/*
 * Uploads synchronously on the calling thread. upload reads the whole file into memory through the
 * content resolver, names it by its display name and posts it with the resolver's MIME type. It
 * then parses the JSON reply with Moshi. I/O failures along the way, including a refused response,
 * reach the caller as AttachmentUploadException carrying the original cause.
 */
package files

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.squareup.moshi.Moshi
import model.Attachment
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Uploads a file the document picker returned to the chat server (`POST api/attachments?fileName=`,
 * the file's bytes as the body), which answers with the stored [Attachment].
 */
class AttachmentHelper(
    private val context: Context,
    baseUrl: String,
    private val client: OkHttpClient,
    private val moshi: Moshi
) {
    /**
     * The base URL is parsed once, so an invalid baseUrl throws when the helper is built rather
     * than on upload.
     */
    private val base = baseUrl.toHttpUrl()

    fun upload(uri: Uri): Attachment {
        val resolver = context.contentResolver
        try {
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IOException("Cannot read $uri")
            // A Uri with no known type is sent as generic binary data.
            val type = resolver.getType(uri) ?: "application/octet-stream"
            // resolve follows relative-URL rules, so the base path keeps its last segment only
            // when it ends with a slash. Without the slash, that segment is replaced by
            // api/attachments.
            val url = base.resolve("api/attachments")!!.newBuilder()
                .addQueryParameter("fileName", displayName(uri))
                .build()
            val request = Request.Builder().url(url).post(bytes.toRequestBody(type.toMediaType())).build()
            return client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Upload refused: HTTP ${response.code}")
                moshi.adapter(Attachment::class.java).fromJson(response.body!!.string())!!
            }
        } catch (e: IOException) {
            throw AttachmentUploadException("Cannot upload $uri", e)
        }
    }

    /**
     * Prefers the provider's display name. With no cursor, no row or a null name, it falls back to
     * the Uri's last path segment, or to empty text.
     */
    private fun displayName(uri: Uri): String =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            ?: uri.lastPathSegment.orEmpty()
}
