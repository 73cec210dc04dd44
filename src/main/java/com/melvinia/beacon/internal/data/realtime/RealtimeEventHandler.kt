/*
 * Turns raw realtime events, given as a name plus a data string, into chat actions: handle passes
 * them to the parser and dispatches each parsed event type to a private handler. Most handlers
 * start a coroutine on one shared background scope and call a use case, the help bot or the chat
 * state there. So handle returns before that work finishes, and separately launched jobs are not
 * ordered against each other. Message, agent-left and end-chat events are acted on only when the
 * datastore holds their chat id.
 */
package com.melvinia.beacon.internal.data.realtime

import chatevents.AgentTypingUseCase
import chatevents.MessageAddedUseCase
import chatevents.MessageUpdatedUseCase
import chatflow.ChatState
import chatflow.HelpBot
import chatstart.StartChatUseCase
import chatstore.ChatDatastore
import chatstore.ChatRepository
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger

internal class RealtimeEventHandler(
    private val chatRepository: ChatRepository,
    private val parser: RealtimeEventParser,
    private val chatState: ChatState,
    private val helpBot: HelpBot,
    private val agentTypingUseCase: AgentTypingUseCase,
    private val messageAddedUseCase: MessageAddedUseCase,
    private val messageUpdatedUseCase: MessageUpdatedUseCase,
    private val chatDatastore: ChatDatastore,
    internal val startChatUseCase: StartChatUseCase,
    ioContext: CoroutineContext = Dispatchers.IO
) {

    /**
     * A supervisor job keeps one failed launch from cancelling the scope, so later events are
     * still handled.
     */
    private val job = SupervisorJob()
    /**
     * Exceptions thrown in launched coroutines end up here and are only logged, so a failing use
     * case does not propagate past this handler.
     */
    private val logExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            Logger.error(exception, " RealtimeEventHandler CoroutineExceptionHandler Caught ${exception.message}")
        }
    }
    /**
     * Every handler launches into this scope, which combines the given context (IO by default),
     * the supervisor job and the logging handler.
     */
    private val backgroundScope: CoroutineScope = CoroutineScope(ioContext + job + logExceptionHandler)

    private fun handleAgentAdded(agent: UserApi?) {
        backgroundScope.launch {
            Logger.debug("Agent added $agent")
            // The agent may be null and is passed on as is; agent-joined events are not checked
            // against the datastore.
            startChatUseCase.execute(agent)
        }
    }

    private fun handleAgentLeftChat(chatId: String?) {
        if (chatDatastore.containsChat(chatId)) {
            backgroundScope.launch {
                // The last agent is read inside the coroutine, after the chat check; a null agent
                // or name gives the help bot an empty string.
                val agent = chatRepository.getLastAgent()
                Logger.verbose("Agent left $agent")
                val agentName = agent?.displayName ?: ""
                helpBot.onAgentLeft(agentName)
                // Runs after the help bot call in the same coroutine, so the bot is notified
                // before the state is reset.
                chatState.reset()
            }
        }
    }

    private fun handleAgentTyping(isNote: Boolean) {
        // Note events are skipped, so only non-note typing turns the indicator on.
        if (!isNote) {
            backgroundScope.launch {
                agentTypingUseCase.execute(true)
            }
        }
    }

    private fun handleAgentTypingStopped(isNote: Boolean) {
        // Mirrors the typing start handler but passes false, so a note's stop event never clears
        // the indicator.
        if (!isNote) {
            backgroundScope.launch {
                agentTypingUseCase.execute(false)
            }
        }
    }

    private fun handleChatEnded(realtimeEventData: RealtimeEventData.EndChat) {
        if (chatDatastore.containsChat(realtimeEventData.chatId)) {
            backgroundScope.launch {
                // Chats that were never assigned always end as stale, whatever the reported reason
                val reason = if (chatState.isAssigned()) {
                    realtimeEventData.reason
                } else {
                    ChatState.EndReason.STALE_UNASSIGNED
                }
                chatState.endChat(reason)
            }
        }
    }

    private fun handleInactivityCustomer() {
        // Not filtered by chat id; every inactivity event reaches the help bot.
        backgroundScope.launch {
            helpBot.onInactivityCustomer()
        }
    }

    private fun handleMessageUpdated(eventId: String, chatId: String) {
        if (chatDatastore.containsChat(chatId)) {
            backgroundScope.launch {
                // Only the event id reaches the use case; the chat id serves just for the
                // datastore check.
                messageUpdatedUseCase.execute(eventId)
            }
        }
    }

    private fun handleMessageAdded(eventId: String, chatId: String) {
        if (chatDatastore.containsChat(chatId)) {
            backgroundScope.launch {
                messageAddedUseCase.execute(eventId)
            }
        }
    }

    fun handle(eventName: String, data: String) {
        // Any parsed result not matched below is logged at info level and dropped, with no
        // coroutine started.
        when (val event = parser.parse(eventName = eventName, data = data)) {
            is RealtimeEventData.AddMessage -> handleMessageAdded(event.eventId, event.chatId)
            is RealtimeEventData.UpdateMessage -> handleMessageUpdated(event.eventId, event.chatId)
            is RealtimeEventData.InactivityCustomer -> handleInactivityCustomer()
            is RealtimeEventData.AgentJoined -> handleAgentAdded(event.agent)
            is RealtimeEventData.EndChat -> handleChatEnded(event)
            is RealtimeEventData.AgentLeft -> handleAgentLeftChat(event.chatId)
            is RealtimeEventData.AgentTyping -> handleAgentTyping(event.isNote)
            is RealtimeEventData.AgentTypingStopped -> handleAgentTypingStopped(event.isNote)
            else -> Logger.info("Ignoring realtime Event $event")
        }
    }

}
