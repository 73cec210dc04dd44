/*
 * Maps wire event names to EventType and describes the JSON that typing events carry.
 */
package com.melvinia.beacon.internal.data.realtime

import com.melvinia.beacon.internal.data.remote.chat.UserApi

/**
 * The realtime events of a chat, by the name they carry on the wire. Client events (the
 * customer's and the agent's typing) need Pusher's `client-` prefix; AGENT_LEFT is not sent by the
 * server but raised by the presence listener when an agent member leaves the presence channel.
 */
enum class EventType(val eventName: String) {
    MESSAGE_ADDED("message.added"),
    MESSAGE_UPDATED("message.updated"),
    EVENT_ADDED("event.added"),
    CHAT_ENDED("chat.ended"),
    CUSTOMER_INACTIVE("customer.inactive"),
    AGENT_JOINED("agent.joined"),
    AGENT_LEFT("agent.left"),
    USER_TYPING("client-user.typing"),
    USER_STOPPED_TYPING("client-user.stopped-typing");

    companion object {
        /**
         * Matches exactly and is case-sensitive. It returns null for any name not listed, and
         * RealtimeEventParser turns that null into Unknown.
         */
        fun fromEventName(name: String): EventType? = values().firstOrNull { it.eventName == name }
    }
}

/** Payload of the typing client events: `{"userWrapper":{"user":{...}},"isNote":false}`. */
data class RealTimeEventWithUserApiWrapper(
    val userWrapper: RealTimeEventUserWrapper,
    val isNote: Boolean = false
)

/**
 * The middle layer of the typing payload. RealtimeEventParser reads only the outer isNote.
 */
data class RealTimeEventUserWrapper(val user: UserApi)
