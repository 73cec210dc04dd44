/*
 * Three small handlers turn server chat events into ChatState changes. The two message handlers
 * share one path: they fetch the event by id through ChatRepository, then add or replace it in the
 * transcript. The typing handler writes the flag directly.
 */
package chatevents

import chatflow.ChatState
import chatstore.ChatRepository

/** A message was added on the server: fetch it by id and add it to the transcript. */
internal class MessageAddedUseCase(
    private val chatRepository: ChatRepository,
    private val chatState: ChatState
) {
    suspend fun execute(eventId: String) {
        // A null result, when no envelope is kept yet or nothing came back, leaves the transcript
        // untouched; addOrUpdate keys by id, so a repeated notification never duplicates a row.
        chatRepository.getEvent(eventId)?.let(chatState::addOrUpdate)
    }
}

/** A message was edited on the server: fetch it again and replace it in the transcript. */
internal class MessageUpdatedUseCase(
    private val chatRepository: ChatRepository,
    private val chatState: ChatState
) {
    suspend fun execute(eventId: String) {
        // If the edited event's id is not yet in the transcript, addOrUpdate appends it instead of
        // replacing.
        chatRepository.getEvent(eventId)?.let(chatState::addOrUpdate)
    }
}

/** The agent started or stopped typing. */
internal class AgentTypingUseCase(private val chatState: ChatState) {
    fun execute(isTyping: Boolean) {
        chatState.setAgentTyping(isTyping)
    }
}
