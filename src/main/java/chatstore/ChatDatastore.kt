/*
 * Keeps two in-memory values that ChatRepository reads and writes; @Volatile makes each write
 * visible to reads on other threads. containsChat(null) is false even when no envelope is kept, so
 * a null id never matches the missing chat.
 */
package chatstore

import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.CustomerApi

/** The customer the chat is for and the envelope of the chat in progress, kept in memory. */
internal class ChatDatastore {
    @Volatile
    var customer: CustomerApi = CustomerApi()

    @Volatile
    var envelope: ChatEnvelopeApi? = null

    /** True only for the id of the chat in progress. */
    fun containsChat(chatId: String?): Boolean = chatId != null && envelope?.chatId == chatId
}
