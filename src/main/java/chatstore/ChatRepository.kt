/*
 * Wraps the chat API client, running each network call on Dispatchers.IO and reading the current
 * chat id from ChatDatastore. getChatEnvelope with REMOTE is the only call that stores an
 * envelope. getLastAgent and getEvent depend on that stored envelope and return null until one
 * exists.
 */
package chatstore

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatEnvelopeApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import datasource.DataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What the chat reads from the chat server, with the envelope kept in [ChatDatastore]. */
internal class ChatRepository(
    private val api: ChatApiClient,
    private val datastore: ChatDatastore
) {
    /**
     * CACHE gives the envelope kept on the device (null before any chat started); REMOTE starts or
     * gets the customer's chat on the server and keeps its envelope.
     */
    suspend fun getChatEnvelope(dataSource: DataSource): ChatEnvelopeApi? = when (dataSource) {
        DataSource.CACHE -> datastore.envelope
        DataSource.REMOTE -> withContext(Dispatchers.IO) {
            // The envelope is stored before it is returned, so later getLastAgent and getEvent
            // calls use this chat's id; if startChat throws, the previously stored envelope stays.
            api.startChat(datastore.customer).also { datastore.envelope = it }
        }
    }

    suspend fun getLastAgent(): UserApi? {
        // With no envelope this returns null without a network call.
        val chatId = datastore.envelope?.chatId ?: return null
        return withContext(Dispatchers.IO) { api.getLastAgent(chatId) }
    }

    suspend fun getEvent(eventId: String): ChatEventApi? {
        val chatId = datastore.envelope?.chatId ?: return null
        return withContext(Dispatchers.IO) { api.getEvent(chatId, eventId) }
    }
}
