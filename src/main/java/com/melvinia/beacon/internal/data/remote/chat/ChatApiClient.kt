/*
 * Calls the chat server through OkHttp's blocking execute, so each method runs on the caller's
 * thread and must stay off Android's main thread. Each request is built against the base URL. call
 * runs it and throws IOException for a non-2xx status, and read decodes the body with Moshi.
 */
package com.melvinia.beacon.internal.data.remote.chat

import com.squareup.moshi.Moshi
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The chat server's HTTP API: start (or get) the customer's chat, one event by id, the chat's last
 * agent, and the Pusher channel authorization.
 */
internal class ChatApiClient(
    baseUrl: String,
    private val client: OkHttpClient,
    private val moshi: Moshi
) {
    /**
     * toHttpUrl throws IllegalArgumentException for a malformed base, so a bad setting fails when
     * the client is created.
     */
    private val base: HttpUrl = baseUrl.toHttpUrl()

    fun startChat(customer: CustomerApi): ChatEnvelopeApi {
        val body = moshi.adapter(CustomerApi::class.java).toJson(customer)
            .toRequestBody("application/json".toMediaType())
        // The !! throws when the server answers 204 or a JSON null.
        return read(post("api/chats", body), ChatEnvelopeApi::class.java)!!
    }

    fun getEvent(chatId: String, eventId: String): ChatEventApi =
        read(get("api/chats/$chatId/events/$eventId"), ChatEventApi::class.java)!!

    /** Null when no agent was ever assigned to the chat. */
    fun getLastAgent(chatId: String): UserApi? =
        read(get("api/chats/$chatId/agent"), UserApi::class.java)

    /** The Pusher auth JSON for one channel, as the Pusher client expects it back. */
    fun authorizeChannel(socketId: String, channelName: String): String {
        val form = FormBody.Builder()
            .add("socket_id", socketId)
            .add("channel_name", channelName)
            .build()
        // The form fields are Pusher's auth request fields, and the raw body is returned. An empty
        // answer becomes an IOException, which PusherAuthorizer records as a failure.
        return call(post("pusher/auth", form)) ?: throw IOException("empty auth for $channelName")
    }

    /**
     * resolve follows relative URL rules: a base path of /x/ gives /x/api/chats, while /x gives
     * /api/chats.
     */
    private fun get(path: String) = Request.Builder().url(base.resolve(path)!!).get().build()

    private fun post(path: String, body: okhttp3.RequestBody) =
        Request.Builder().url(base.resolve(path)!!).post(body).build()

    /**
     * use closes the response on every path. A 204 gives null without reading the body.
     */
    private fun call(request: Request): String? = client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("${request.url.encodedPath}: HTTP ${response.code}")
        if (response.code == 204) null else response.body?.string()
    }

    private fun <T> read(request: Request, type: Class<T>): T? =
        call(request)?.let { moshi.adapter(type).fromJson(it) }
}
