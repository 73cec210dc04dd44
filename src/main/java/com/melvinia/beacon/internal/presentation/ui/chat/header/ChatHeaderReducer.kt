/*
 * Turns chat header actions into a new header state plus one-off UI events. Each action is routed
 * to one handler, which builds the next state as a copy of the previous one with a new type and
 * the changed fields, calls setState, and only then emits any event. Whether an agent is currently
 * assigned decides how later actions behave: it stops avatar events when the agent list changes,
 * and it is required before an agent-left action has any effect.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import agentmodel.createAgentsModel
import chatui.AuthorUi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.common.mvi.MviReducer
import resources.StringResolver
import mvi.MviCoroutineConfig
import viewstate.ChatHeaderState
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStateType

internal class ChatHeaderReducer(
    coroutineConfig: MviCoroutineConfig,
    private val stringResolver: StringResolver
) : MviReducer<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>(coroutineConfig) {

    override fun initialState() = ChatHeaderState(type = ChatHeaderStateType.INITIAL)

    override val reducerName: String
        get() = "ChatHeaderReducer"

    override fun reduce(
        action: ChatHeaderAction,
        previousState: ChatHeaderState
    ) {
        // Each action maps to exactly one handler; Dismiss changes no state and only emits an
        // event.
        when (action) {
            is ChatHeaderAction.AgentsChanged -> reduceAgents(action.agents, previousState)
            is ChatHeaderAction.AgentAssigned -> reduceAgentAssigned(action.agent, previousState)
            is ChatHeaderAction.AgentLeft -> reduceAgentLeft(action.agents, previousState)
            is ChatHeaderAction.EndChat -> reduceEnded(previousState, action.shouldAnimate)
            is ChatHeaderAction.Dismiss -> emitDismiss()
        }
    }

    private fun emitDismiss() {
        onEvent(ChatHeaderEvent.Dismiss)
    }

    private fun reduceAgents(
        beaconAgents: List<BeaconAgent>,
        previousState: ChatHeaderState
    ) {
        val agents = createAgentsModel(beaconAgents)

        // When the new model equals the current one, nothing is stored and no avatar event is
        // sent, so a repeated identical list does not re-trigger show or hide.
        if (previousState.agents == agents) {
            return
        }

        val state = previousState.copy(
            type = ChatHeaderStateType.AGENTS,
            title = stringResolver.agentsTitle(),
            subtitle = stringResolver.agentsSubtitle(),
            agents = agents
        )

        setState(state)

        // no avatar events once an agent is assigned
        if (previousState.assignedAgent != null) {
            return
        }

        // Example: an empty agent list gives HideAvatars, and a list with one agent gives
        // ShowAvatars.
        val event = if (agents.agents.isEmpty()) {
            ChatHeaderEvent.HideAvatars
        } else {
            ChatHeaderEvent.ShowAvatars
        }

        onEvent(event)
    }

    private fun reduceAgentAssigned(
        agent: AuthorUi,
        previousState: ChatHeaderState
    ) {
        // This equality check stops the AnimateAssigned event from replaying when the same agent
        // is assigned again.
        if (previousState.assignedAgent == agent) {
            // no point in proceeding, the agent is already assigned
            return
        }

        val state = previousState.copy(
            type = ChatHeaderStateType.AGENT_ASSIGNED,
            assignedAgent = agent
        )

        setState(state)
        onEvent(ChatHeaderEvent.AnimateAssigned)
    }

    private fun reduceEnded(
        previousState: ChatHeaderState,
        shouldAnimate: Boolean
    ) {
        // Only the type and title change; subtitle, agents and assigned agent keep their previous
        // values.
        setState(
            previousState.copy(
                type = ChatHeaderStateType.ENDED,
                title = stringResolver.endedTitle()
            )
        )

        // With shouldAnimate false the state still becomes ENDED, but no animation event is sent.
        if (shouldAnimate) {
            onEvent(ChatHeaderEvent.AnimateEnded)
        }
    }

    private fun reduceAgentLeft(
        beaconAgents: List<BeaconAgent>,
        previousState: ChatHeaderState
    ) {
        // Agent-left is ignored unless an agent is assigned, so this path only leaves the assigned
        // state.
        if (previousState.assignedAgent == null) {
            return
        }

        val agents = createAgentsModel(beaconAgents)
        val hasAgents = agents.agents.isNotEmpty()

        setState(
            previousState.copy(
                type = ChatHeaderStateType.AGENT_LEFT,
                title = stringResolver.agentsTitle(),
                subtitle = stringResolver.agentsSubtitle(),
                agents = agents,
                assignedAgent = null // dismiss the assigned Agent
            )
        )

        // Sends a visibility flag instead of Show or Hide events; for example, an empty list gives
        // AvatarsVisibility(false).
        onEvent(ChatHeaderEvent.AvatarsVisibility(hasAgents))
    }
}
