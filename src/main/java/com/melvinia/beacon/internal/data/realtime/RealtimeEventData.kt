/*
 * Gives each kind of realtime event only the fields its handling needs. RealtimeEventParser builds
 * these values.
 */
package com.melvinia.beacon.internal.data.realtime

import chatflow.ChatState
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/** A realtime event read into what RealtimeEventHandler acts on. */
internal sealed class RealtimeEventData {
    /**
     * Built for both message.added and event.added. Both ids are always set, because the parser
     * drops an event that lacks either one.
     */
    data class AddMessage(val eventId: String, val chatId: String) : RealtimeEventData()
    data class UpdateMessage(val eventId: String, val chatId: String) : RealtimeEventData()
    object InactivityCustomer : RealtimeEventData()
    /**
     * The agent is null when the payload has no user.
     */
    data class AgentJoined(val agent: UserApi?) : RealtimeEventData()
    data class EndChat(val chatId: String?, val reason: ChatState.EndReason) : RealtimeEventData()
    /**
     * The chatId comes from the info of the member who left.
     */
    data class AgentLeft(val chatId: String?) : RealtimeEventData()
    data class AgentTyping(val isNote: Boolean) : RealtimeEventData()
    data class AgentTypingStopped(val isNote: Boolean) : RealtimeEventData()

    /** An event name this module does not act on. */
    data class Unknown(val eventName: String) : RealtimeEventData()
}
