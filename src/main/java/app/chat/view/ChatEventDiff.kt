/*
 * Supplies one shared DiffUtil item callback for the chat list.
 */
package app.chat.view

import androidx.recyclerview.widget.DiffUtil
import chatui.ChatEventUi

internal object ChatEventDiff {

    private val diffCallback = ChatEventItemCallback()

    fun callback(): ChatEventItemCallback = diffCallback

    class ChatEventItemCallback : DiffUtil.ItemCallback<ChatEventUi>() {
        override fun areItemsTheSame(
            oldEvent: ChatEventUi,
            newEvent: ChatEventUi
        ): Boolean = oldEvent.areSameEvent(newEvent)

        /**
         * && binds tighter than ||, so contents also count as the same when a synthetic typing
         * event is replaced by a person typing one. That row is then not rebound.
         */
        override fun areContentsTheSame(
            oldChatEventUi: ChatEventUi,
            newChatEventUi: ChatEventUi
        ): Boolean =
            oldChatEventUi.content == newChatEventUi.content ||
                oldChatEventUi.isSyntheticTyping && newChatEventUi.isPersonTyping
    }
}
