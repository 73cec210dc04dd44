/*
 * Declares the chat header's inputs and outputs. ChatHeaderAction values go in, ChatHeaderEvent
 * values come out, and ChatHeaderStateType names the phase the header is in. All are sealed
 * classes or an enum, so a when over them can be exhaustive without an else branch; the object
 * subtypes carry no data.
 */
package chatheader

import chatui.AuthorUi
import com.melvinia.beacon.internal.domain.model.BeaconAgent

sealed class ChatHeaderAction {
    data class AgentsChanged(val agents: List<BeaconAgent>) : ChatHeaderAction()
    data class AgentAssigned(val agent: AuthorUi) : ChatHeaderAction()
    data class AgentLeft(val agents: List<BeaconAgent>) : ChatHeaderAction()
    data class EndChat(val shouldAnimate: Boolean) : ChatHeaderAction()
    object Dismiss : ChatHeaderAction()
}

sealed class ChatHeaderEvent {
    object Dismiss : ChatHeaderEvent()
    object HideAvatars : ChatHeaderEvent()
    object ShowAvatars : ChatHeaderEvent()
    object AnimateAssigned : ChatHeaderEvent()
    object AnimateEnded : ChatHeaderEvent()
    data class AvatarsVisibility(val visible: Boolean) : ChatHeaderEvent()
}

enum class ChatHeaderStateType { INITIAL, AGENTS, AGENT_ASSIGNED, ENDED, AGENT_LEFT }
