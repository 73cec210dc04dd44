/*
 * Turns a Pusher event name and its JSON text into one RealtimeEventData. The name picks the
 * EventType, the type picks the payload adapter, and the payload's fields fill the result. The
 * four adapters are made once and reused for every event. Any exception while reading is logged
 * and gives null, and so does a payload that the adapter reads as null.
 */
package com.melvinia.beacon.internal.data.realtime

import chatflow.ChatState
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import json.JsonParser
import logging.Logger

/**
 * Reads a Pusher event (its name and JSON data) into [RealtimeEventData]. Returns null when the
 * data does not hold what the event needs.
 */
internal class RealtimeEventParser(private val parser: JsonParser) {

    /**
     * Every field is optional, so one shape serves the added, updated and ended events; each
     * branch takes what it needs.
     */
    internal class ChatEventPayload(val chatId: String? = null, val eventId: String? = null, val reason: String? = null)
    internal class AgentPayload(val user: UserApi? = null)

    private val chatEvent = parser.adapter(ChatEventPayload::class.java)
    private val agent = parser.adapter(AgentPayload::class.java)
    private val member = parser.adapter(UserApi::class.java)
    private val typing = parser.adapter(RealTimeEventWithUserApiWrapper::class.java)

    fun parse(eventName: String, data: String): RealtimeEventData? = try {
        when (EventType.fromEventName(eventName)) {
            // Example: message.added with {"chatId":"c1","eventId":"e9"} gives
            // AddMessage("e9","c1"). Without eventId, the !! throws and the catch below returns
            // null.
            EventType.MESSAGE_ADDED, EventType.EVENT_ADDED -> chatEvent.fromJson(data)?.let {
                RealtimeEventData.AddMessage(it.eventId!!, it.chatId!!)
            }
            EventType.MESSAGE_UPDATED -> chatEvent.fromJson(data)?.let {
                RealtimeEventData.UpdateMessage(it.eventId!!, it.chatId!!)
            }
            EventType.CHAT_ENDED -> chatEvent.fromJson(data)?.let {
                RealtimeEventData.EndChat(it.chatId, endReason(it.reason))
            }
            // The data is not read.
            EventType.CUSTOMER_INACTIVE -> RealtimeEventData.InactivityCustomer
            // A readable payload without a user still gives an event, AgentJoined(null).
            EventType.AGENT_JOINED -> RealtimeEventData.AgentJoined(agent.fromJson(data)?.user)
            EventType.AGENT_LEFT -> member.fromJson(data)?.let { RealtimeEventData.AgentLeft(it.chatId) }
            EventType.USER_TYPING -> typing.fromJson(data)?.let { RealtimeEventData.AgentTyping(it.isNote) }
            EventType.USER_STOPPED_TYPING -> typing.fromJson(data)?.let { RealtimeEventData.AgentTypingStopped(it.isNote) }
            null -> RealtimeEventData.Unknown(eventName)
        }
    } catch (e: Exception) {
        // Malformed JSON or a required field missing: the event is dropped.
        Logger.error(e, "Cannot parse realtime event $eventName")
        null
    }

    /**
     * Matches the constant's name exactly. A null or unknown reason, such as "ended" in lower
     * case, becomes ENDED.
     */
    private fun endReason(reason: String?): ChatState.EndReason =
        ChatState.EndReason.values().firstOrNull { it.name == reason } ?: ChatState.EndReason.ENDED
}
