/*
 * Keeps a Pusher realtime connection for one chat session. connect() registers a listener for
 * every connection state, and each switch to CONNECTED reads the cached chat envelope on a
 * background IO scope and subscribes to its presence and private channels. The two channel names
 * are state shared by subscription, the readiness check and typing events. disconnect() clears
 * them and resets the auth error flags on the authorizer and both listeners, which
 * refreshConnectionIfNeeded() reads to decide between re-subscribing and reconnecting. Typing
 * notices are throttled, serialized to JSON and triggered on the presence channel.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import json.JsonAdapter
import json.JsonParser
import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealTimeEventUserWrapper
import com.melvinia.beacon.internal.data.realtime.RealTimeEventWithUserApiWrapper
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.pusher.client.Pusher
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import throttle.Throttler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import datasource.DataSource
import logging.Logger
import chatstore.ChatRepository

internal class PusherService(
    private val chatRepository: ChatRepository,
    private val presenceListener: PusherPresenceChannelEventListener,
    private val privateListener: PusherPrivateChannelEventListener,
    private val pusherAuthorizer: PusherAuthorizer,
    private val pusher: Pusher,
    parser: JsonParser,
    ioContext: CoroutineContext = Dispatchers.IO,
    job: Job = SupervisorJob(),
    private val triggerThrottler: Throttler = Throttler(100)
) {

    /**
     * Built once from the injected parser and reused by every sendUserTyping call.
     */
    private val realTimeUserParser: JsonAdapter<RealTimeEventWithUserApiWrapper> =
        parser.adapter(RealTimeEventWithUserApiWrapper::class.java)

    private val logExceptionHandler =
        CoroutineExceptionHandler { _, exception ->
            Logger.error(exception, "PusherService CoroutineExceptionHandler Caught $exception")
        }

    /**
     * Failures in launched work go to logExceptionHandler instead of propagating. With the default
     * SupervisorJob, one failed launch does not cancel later ones.
     */
    private val backgroundScope: CoroutineScope =
        CoroutineScope(ioContext + logExceptionHandler + job)

    /**
     * An empty name means no channel is known yet. It is filled from the cached envelope after
     * connecting and emptied again by disconnect().
     */
    internal var presenceChannelName: String = ""
    private var privateChannelName: String = ""

    /**
     * Bound to privateListener when the private channel is subscribed, so only these events reach
     * it.
     */
    private val privateChatEvents = arrayOf(
        EventType.MESSAGE_ADDED.eventName,
        EventType.MESSAGE_UPDATED.eventName,
        EventType.EVENT_ADDED.eventName,
        EventType.CHAT_ENDED.eventName,
        EventType.CUSTOMER_INACTIVE.eventName
    )

    /**
     * Includes the two typing events that sendUserTyping triggers on this same channel.
     */
    private val presenceChatEvents = arrayOf(
        EventType.AGENT_JOINED.eventName,
        EventType.USER_TYPING.eventName,
        EventType.USER_STOPPED_TYPING.eventName
    )

    @Suppress("MagicNumber")
    private val connectionEventListener = object : ConnectionEventListener {
        override fun onConnectionStateChange(connectionStateChange: ConnectionStateChange) {
            val currentState = connectionStateChange.currentState
            val previousState = connectionStateChange.previousState
            Logger.debug("State changed to $currentState from $previousState")

            // Only CONNECTED leads to work. If the connection drops and comes back, the subscribe
            // path runs again, while every other state is only logged.
            when (connectionStateChange.currentState) {
                ConnectionState.CONNECTED -> {
                    onConnected()
                }

                ConnectionState.DISCONNECTED -> {
                    Logger.debug("Pusher Disconnected")
                }

                else -> {
                    Logger.debug("Pusher IN_FLIGHT")
                }
            }
        }

        override fun onError(message: String?, code: String?, e: Exception?) {
            Logger.warn(e, "There was a problem connecting! $code : $message")
        }
    }

    private fun isConnected() = pusher.connection.state == ConnectionState.CONNECTED

    private fun onConnected() {
        Logger.info("Pusher Connected. Next: authenticate and subscribe to private and presence channels")
        requestAuthTokensAndSubscribe()
    }

    private fun requestAuthTokensAndSubscribe() {
        backgroundScope.launch {
            // When the cache holds no envelope, nothing is subscribed and the channel names keep
            // their earlier values.
            val chatSession = chatRepository.getChatEnvelope(DataSource.CACHE)

            chatSession?.let {
                presenceChannelName = it.pusherPresence
                privateChannelName = it.pusherPrivate
                subscribeToPresenceChannel(presenceChannelName)
                subscribeToPrivateChannel(privateChannelName)
            }

        }
    }

    private fun resetAuthAndListenerErrors() {
        pusherAuthorizer.resetAuthErrorFlags()
        presenceListener.authError = false
        privateListener.authError = false
    }

    /**
     * Subscribes only when Pusher holds no channel under this name, so repeated CONNECTED events
     * do not subscribe twice. A channel that exists but is not subscribed is only logged.
     */
    private fun subscribeToPresenceChannel(channelName: String) {
        val presenceChannel = pusher.getPresenceChannel(channelName)
        if (presenceChannel == null) {
            pusher.subscribePresence(channelName, presenceListener, *presenceChatEvents)
        } else {
            Logger.debug("presenceChannel $channelName isSubscribed? ${presenceChannel.isSubscribed}")
        }
    }

    private fun subscribeToPrivateChannel(channelName: String) {
        val privateChannel = pusher.getPrivateChannel(channelName)
        if (privateChannel == null) {
            pusher.subscribePrivate(channelName, privateListener, *privateChatEvents)
        } else {
            Logger.debug("privateChannel $channelName isSubscribed? ${privateChannel.isSubscribed}")
        }
    }

    fun connect() {
        pusher.connect(connectionEventListener, ConnectionState.ALL)
    }

    fun disconnect() {
        pusher.disconnect()
        presenceChannelName = ""
        privateChannelName = ""
        resetAuthAndListenerErrors()
    }

    /**
     * Short-circuits in order. For example, right after disconnect() the name is empty, so this
     * returns false without asking Pusher about the channel.
     */
    fun isPresenceChannelsReady(): Boolean {
        return presenceChannelName.isNotEmpty() &&
                pusher.getPresenceChannel(presenceChannelName) != null &&
                pusher.getPresenceChannel(presenceChannelName).isSubscribed &&
                isConnected()
    }

    /**
     * Any one of the three auth flags is enough. None of the flags is cleared here; only
     * disconnect() resets them.
     */
    internal fun refreshConnectionIfNeeded() {
        if (pusherAuthorizer.hasAuthErrorOccurred()
            || presenceListener.authError
            || privateListener.authError
        ) {
            Logger.debug("Re-Auth Pusher due to auth error")
            // On a live connection only the envelope lookup and subscription run again. Otherwise
            // a fresh connect() leads back there through the CONNECTED callback.
            if (isConnected()) {
                requestAuthTokensAndSubscribe()
            } else {
                connect()
            }
        }
    }

    fun sendUserTyping(customer: UserApi, isTyping: Boolean) {
        // Every trigger goes through triggerThrottler, so rapid typing changes are paced by it and
        // not sent one for one.
        triggerThrottler.throttle {
            val channel = pusher.getPresenceChannel(presenceChannelName)
            val data = realTimeUserParser.toJson(
                RealTimeEventWithUserApiWrapper(
                    userWrapper = RealTimeEventUserWrapper(
                        user = customer
                    )
                )
            )
            // isTyping selects between the two presence events, for example false sends
            // USER_STOPPED_TYPING.
            val eventName =
                if (isTyping) EventType.USER_TYPING.eventName else EventType.USER_STOPPED_TYPING.eventName
            channel.trigger(eventName, data)
        }
    }
}
