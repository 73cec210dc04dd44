/*
 * Posts bot-authored messages into the transcript through ChatState.addOrUpdate. Each public
 * trigger resolves its text through StringResolver and hands it to post. post builds a message
 * event with a fresh id and the bot as author.
 */
package chatflow

import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import resources.StringResolver
import java.util.UUID

/** The chat's bot: posts its messages into the transcript when the chat needs telling something. */
internal class HelpBot(
    private val chatState: ChatState,
    private val stringResolver: StringResolver
) {
    fun onAgentLeft(agentName: String) = post(stringResolver.agentLeftMessage(agentName))

    fun onInactivityCustomer() = post(stringResolver.inactivityPrompt())

    private fun post(text: String) {
        chatState.addOrUpdate(
            ChatEventApi(
                id = "bot-${UUID.randomUUID()}",
                type = ChatEventType.message,
                body = text,
                author = UserApi(id = BOT_ID, displayName = stringResolver.botName(), type = BOT_ID)
            )
        )
    }

    companion object {
        const val BOT_ID = "bot"
    }
}
