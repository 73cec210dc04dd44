/*
 * Receives Pusher channel callbacks and forwards each event's name and data to
 * RealtimeEventHandler. The presence listener subclasses the private one. It forwards channel
 * events the same way and keeps its own authError flag. It also turns a member leaving into an
 * AGENT_LEFT event. These listeners only ever set authError; nothing here clears it.
 */
package com.melvinia.beacon.internal.data.realtime.pusher

import com.melvinia.beacon.internal.data.realtime.EventType
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import logging.Logger

/**
 * Hands the private channel's events to [RealtimeEventHandler.handle]; an authentication failure
 * sets [authError] so PusherService.refreshConnectionIfNeeded subscribes again.
 */
internal open class PusherPrivateChannelEventListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : PrivateChannelEventListener {

    /**
     * Volatile, because it is written on the Pusher client's thread and read elsewhere.
     */
    @Volatile
    var authError: Boolean = false

    override fun onEvent(event: PusherEvent) {
        // Missing data becomes an empty JSON object, so the parser still gets readable text.
        realtimeEventHandler.handle(event.eventName, event.data ?: "{}")
    }

    override fun onSubscriptionSucceeded(channelName: String) {
        Logger.debug("Subscribed to $channelName")
    }

    override fun onAuthenticationFailure(message: String?, e: Exception?) {
        authError = true
        Logger.warn(e, "Pusher authentication failed: $message")
    }
}

/**
 * The presence channel's listener: its events go to the handler like the private ones, and an
 * agent member leaving the channel is handed on as [EventType.AGENT_LEFT] with the member's info.
 */
internal class PusherPresenceChannelEventListener(
    private val realtimeEventHandler: RealtimeEventHandler
) : PusherPrivateChannelEventListener(realtimeEventHandler), PresenceChannelEventListener {

    override fun onUsersInformationReceived(channelName: String, users: Set<User>) {
        Logger.debug("$channelName members: ${users.map { it.id }}")
    }

    override fun userSubscribed(channelName: String, user: User) {
        Logger.debug("$channelName member added ${user.id}")
    }

    override fun userUnsubscribed(channelName: String, user: User) {
        // Every member that leaves is forwarded, whatever its type. Its info JSON is read by the
        // parser as a UserApi for its chatId, and a member without info sends "{}".
        realtimeEventHandler.handle(EventType.AGENT_LEFT.eventName, user.info ?: "{}")
    }
}
