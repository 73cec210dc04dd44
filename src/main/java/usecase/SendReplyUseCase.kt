/*
 * Sends a reply synchronously with OkHttp. The conversation's draft is cleared and ReplyState.Sent
 * is returned only when the server answers with a 2xx status. The draft is therefore kept whenever
 * the call throws. Because execute blocks, callers must run this off the main thread.
 */
package usecase

import app.drafts.DraftStore
import com.squareup.moshi.Moshi
import model.Attachment
import mvi.ViewState
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import replyscreen.ReplyState
import java.io.IOException

/**
 * Posts a reply to a conversation on the chat server (`POST api/conversations/{id}/replies`, JSON
 * `{message, attachments}`); once the server takes it, the conversation's draft is deleted.
 * A refused or failed request throws.
 */
class SendReplyUseCase(
    baseUrl: String,
    private val client: OkHttpClient,
    private val moshi: Moshi,
    private val drafts: DraftStore
) {
    /**
     * Parsed once at construction; toHttpUrl throws IllegalArgumentException for a malformed base
     * URL, so a bad URL fails when the use case is built.
     */
    private val base = baseUrl.toHttpUrl()

    internal data class ReplyBody(val message: String, val attachments: List<Attachment>)

    fun sendReply(conversationId: String, message: String, attachments: List<Attachment>): ViewState {
        val body = moshi.adapter(ReplyBody::class.java).toJson(ReplyBody(message, attachments))
        // addPathSegment percent-encodes the id, so a slash stays inside one segment: id "a/b"
        // becomes api/conversations/a%2Fb/replies.
        val url = base.newBuilder().addPathSegments("api/conversations").addPathSegment(conversationId)
            .addPathSegment("replies").build()
        val request = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
        // use closes the response on both paths, including when the refusal throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Reply refused: HTTP ${response.code}")
        }
        drafts.deleteDraft(conversationId)
        return ReplyState.Sent
    }
}
