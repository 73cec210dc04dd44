/*
 * Parcelable chat header description: a type plus the title, subtitle, agents and assigned agent
 * that the type needs, with derived helpers for display and consistency checks.
 */
package viewstate

import agentmodel.AgentsModel
import android.os.Parcelable
import chatheader.ChatHeaderStateType
import chatui.AuthorUi
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatHeaderState(
    val type: ChatHeaderStateType,
    val title: String = "",
    val subtitle: String = "",
    val agents: AgentsModel? = null,
    val assignedAgent: AuthorUi? = null
) : Parcelable {
    /**
     * Empty string when no agent is assigned or the agent's name is null.
     */
    val assignedAgentName: String get() = assignedAgent?.authorName.orEmpty()

    /** A state that says it shows something it lacks: agents without a list, an assignment without an agent. */
    val isInvalid: Boolean
        get() = (type == ChatHeaderStateType.AGENTS && agents == null) ||
            (type == ChatHeaderStateType.AGENT_ASSIGNED && assignedAgent == null)
}
