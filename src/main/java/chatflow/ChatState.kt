/*
 * Holds the live chat as four StateFlows that the screen collects, backed by private mutable flows
 * that only the methods here write. Use cases and HelpBot feed it: events arrive through
 * addOrUpdate, assignment through assignAgent and typing through setAgentTyping. endChat, reset
 * and clear move between chat phases; reset keeps the transcript, while clear also empties it.
 */
package chatflow

import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The state of the chat in progress: its transcript events, the assigned agent, whether that agent
 * is typing and, once the chat ended, why. The chat screen renders from these flows.
 */
internal class ChatState {

    /** Why a chat ended; the names are the wire values of the chat-ended event's `reason`. */
    enum class EndReason { ENDED, CUSTOMER_INACTIVE, STALE_UNASSIGNED }

    private val _events = MutableStateFlow<List<ChatEventApi>>(emptyList())
    private val _agent = MutableStateFlow<UserApi?>(null)
    private val _agentTyping = MutableStateFlow(false)
    private val _endReason = MutableStateFlow<EndReason?>(null)

    val events: StateFlow<List<ChatEventApi>> = _events
    val agent: StateFlow<UserApi?> = _agent
    val agentTyping: StateFlow<Boolean> = _agentTyping
    val endReason: StateFlow<EndReason?> = _endReason

    /**
     * Reads the agent flow's current value, so it reflects the last assignAgent or reset at the
     * moment of the call.
     */
    fun isAssigned(): Boolean = _agent.value != null

    fun assignAgent(agent: UserApi) {
        _agent.value = agent
    }

    fun setAgentTyping(typing: Boolean) {
        _agentTyping.value = typing
    }

    fun endChat(reason: EndReason) {
        // Typing is switched off before the reason is set, so anything reacting to the end reason
        // already reads typing as false.
        _agentTyping.value = false
        _endReason.value = reason
    }

    /** Back to unassigned after an agent left; the transcript stays. */
    fun reset() {
        _agent.value = null
        _agentTyping.value = false
        _endReason.value = null
    }

    /** A new chat: unassigned, with an empty transcript. */
    fun clear() {
        reset()
        _events.value = emptyList()
    }

    /** Adds an event, or replaces the event with the same id in place. */
    fun addOrUpdate(event: ChatEventApi) {
        // update reruns the lambda if another writer changed the list in between, so concurrent
        // adds are not lost; both branches build a new list rather than mutating the current one.
        _events.update { list ->
            val index = list.indexOfFirst { it.id == event.id }
            // Example: for ids [a, b, c], an event with id b replaces position 1 and keeps the
            // order, while an event with id d appends, giving [a, b, c, d].
            if (index < 0) list + event else list.toMutableList().also { it[index] = event }
        }
    }
}
