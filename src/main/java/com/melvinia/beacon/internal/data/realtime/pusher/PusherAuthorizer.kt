/*
 * Answers Pusher's channel authorization requests through ChatApiClient. Any failure sets a flag
 * that stays set until resetAuthErrorFlags clears it.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.pusher.client.AuthorizationFailureException
import com.pusher.client.ChannelAuthorizer

/**
 * Authorizes the chat's private and presence channels through the chat server. A failure is
 * remembered until [resetAuthErrorFlags], so PusherService knows to subscribe again.
 */
internal class PusherAuthorizer(private val api: ChatApiClient) : ChannelAuthorizer {

    /**
     * Volatile, because the Pusher client calls authorize on its own thread while other threads
     * read the flag.
     */
    @Volatile
    private var authError = false

    override fun authorize(channelName: String, socketId: String): String = try {
        api.authorizeChannel(socketId, channelName)
    } catch (e: Exception) {
        authError = true
        // Wrapped in AuthorizationFailureException, the exception ChannelAuthorizer.authorize
        // declares, so the Pusher client reports the failure for that channel.
        throw AuthorizationFailureException(e)
    }

    fun hasAuthErrorOccurred(): Boolean = authError

    fun resetAuthErrorFlags() {
        authError = false
    }
}
