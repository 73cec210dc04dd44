/*
 * Declares the JSON shapes that ChatApiClient decodes. These are the envelope a started chat
 * returns, a transcript event fetched by id, and the users and agents they name.
 */
package com.melvinia.beacon.internal.data.remote.chat

/** A chat participant as the chat server and the realtime events name it. */
data class UserApi(
    val id: String,
    val displayName: String? = null,
    val photo: String? = null,
    val type: String? = null,
    val chatId: String? = null
)

/** Event kinds of a chat transcript; the constants are the wire names. */
@Suppress("EnumEntryName")
enum class ChatEventType { message, isTypingMessage, lineItem, attachment, unfurledMedia }

/**
 * ChatEventApi declares DELIVERED as its default status.
 */
enum class ChatEventStatus { SENDING, DELIVERED, FAILED }

/** The customer a chat is started for. */
data class CustomerApi(val name: String? = null, val email: String? = null)

/**
 * The chat envelope: which chat this is, the Pusher channels its events go to, the customer as the
 * chat knows it and the team shown before an agent is assigned.
 */
data class ChatEnvelopeApi(
    val chatId: String,
    val pusherPresence: String,
    val pusherPrivate: String,
    val customer: UserApi,
    val agents: List<AgentApi> = emptyList()
)

/**
 * ChatActivity copies each agent into a BeaconAgent with the same id, name and photo for the
 * header.
 */
data class AgentApi(val id: String, val name: String, val photo: String? = null)

/**
 * Only fileName and url are required; mimeType may be absent.
 */
data class AttachmentApi(val fileName: String, val url: String, val mimeType: String? = null)

/**
 * Title is the only required field.
 */
data class UnfurledMediaApi(val title: String, val description: String? = null, val url: String? = null)

/** One transcript event as the server returns it by id. */
data class ChatEventApi(
    val id: String,
    val type: ChatEventType,
    val body: String? = null,
    val author: UserApi? = null,
    val authoredByCustomer: Boolean = false,
    val status: ChatEventStatus = ChatEventStatus.DELIVERED,
    val attachment: AttachmentApi? = null,
    val unfurledMedia: UnfurledMediaApi? = null
)
