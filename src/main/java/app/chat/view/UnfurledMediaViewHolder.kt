/*
 * Binds an agent's unfurled link preview: its title and description text, plus a top margin and
 * bubble shape taken from its neighbours. The margin comes from the base class and the bubble is
 * set in the callbacks. Unlike agent messages, this row does not touch any avatar or name.
 */
package app.chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import chatui.UnfurledMediaEventUi
import com.melvinia.beacon.ui.R

internal class UnfurledMediaViewHolder(override val containerView: View) :
    ChatViewHolder<UnfurledMediaEventUi>(containerView) {

    private val chatItemRootContainer: ViewGroup = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemBubble: View = containerView.findViewById(R.id.chatItemBubble)
    private val chatItemUnfurledTitle: TextView = containerView.findViewById(R.id.chatItemUnfurledTitle)
    private val chatItemUnfurledDescription: TextView = containerView.findViewById(R.id.chatItemUnfurledDescription)
    fun bind(event: UnfurledMediaEventUi) {
        chatItemUnfurledTitle.text = event.title
        chatItemUnfurledDescription.text = event.description
        bindBubble(event.previousMessageFromSameAuthor, event.isAuthorTheSameAsNext)
    }

    /**
     * A row after another author's message always opens with the initial bubble, whether or not
     * the next message continues the group.
     */
    private fun bindBubble(isPreviousMessageFromSameAuthor: Boolean, isNextMessageFromSameAuthor: Boolean) {
        setupViewDependingOnPreviousMessage(
            container = chatItemRootContainer,
            isFromSameAuthor = isPreviousMessageFromSameAuthor,
            onSameAuthor = { setMiddleBubbleBackground(isNextMessageFromSameAuthor) },
            onDifferentAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
            }
        )
    }

    private fun setMiddleBubbleBackground(isNextMessageFromSameAuthor: Boolean) {
        // Example: if the previous and next rows are both by the same author, this row gets the
        // middle bubble and a 6dp top margin. If the previous row is by the same author but the
        // next is not, the row closes the group with the normal bubble.
        if (isNextMessageFromSameAuthor) {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }
}
