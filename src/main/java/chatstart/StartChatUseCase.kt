/*
 * A one-step use case that writes an agent into ChatState, asking ChatRepository for one only when
 * the caller passed null.
 */
package chatstart

import chatflow.ChatState
import chatstore.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/** An agent joined: the chat is assigned to them (the server's last agent when the event named none). */
internal class StartChatUseCase(
    private val chatRepository: ChatRepository,
    private val chatState: ChatState
) {
    suspend fun execute(agent: UserApi?) {
        // When both are null, because no envelope is kept yet or the server names no agent, the
        // method returns and the current assignment stays.
        val assigned = agent ?: chatRepository.getLastAgent() ?: return
        chatState.assignAgent(assigned)
    }
}
