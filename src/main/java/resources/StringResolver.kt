/*
 * Every call reads its string through the held context and caches nothing. Texts therefore follow
 * that context's current locale, including changes made through its resources after this object
 * was created.
 */
package resources

import android.content.Context
import chatflow.ChatState
import com.melvinia.beacon.ui.R

/** The chat's texts, from the module's string resources. */
class StringResolver(private val context: Context) {
    fun agentsTitle(): String = context.getString(R.string.hs_beacon_chat_agents_title)
    fun agentsSubtitle(): String = context.getString(R.string.hs_beacon_chat_agents_subtitle)
    fun endedTitle(): String = context.getString(R.string.hs_beacon_chat_ended_title)
    fun closeDescription(): String = context.getString(R.string.hs_beacon_close)
    fun attachmentUploadFailedText(): String = context.getString(R.string.hs_beacon_attachment_upload_failed)
    fun messageNotDeliveredText(): String = context.getString(R.string.hs_beacon_message_not_delivered)
    fun botName(): String = context.getString(R.string.hs_beacon_bot_name)
    /**
     * Inserts agentName as the resource's format argument.
     */
    fun agentLeftMessage(agentName: String): String = context.getString(R.string.hs_beacon_agent_left, agentName)
    fun inactivityPrompt(): String = context.getString(R.string.hs_beacon_inactivity_prompt)

    /**
     * Only a stale, unassigned chat gets its own text; every other end reason shares the general
     * one.
     */
    internal fun chatEndedText(reason: ChatState.EndReason): String = context.getString(
        if (reason == ChatState.EndReason.STALE_UNASSIGNED) R.string.hs_beacon_chat_ended_unassigned
        else R.string.hs_beacon_chat_ended
    )
}
