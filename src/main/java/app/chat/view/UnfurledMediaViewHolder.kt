package app.chat.view

import android.view.View
import androidx.core.content.ContextCompat
import chatui.UnfurledMediaEventUi
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_chat_item_agent_unfurled_media.*

internal class UnfurledMediaViewHolder(override val containerView: View) :
    ChatViewHolder<UnfurledMediaEventUi>(containerView), LayoutContainer {
    // Only the text is set here. The bubble shape depends on both neighbours of this event.
    fun bind(event: UnfurledMediaEventUi) {
        chatItemUnfurledTitle.text = event.title
        chatItemUnfurledDescription.text = event.description
        bindBubble(event.previousMessageFromSameAuthor, event.isAuthorTheSameAsNext)
    }

    // A media item that follows a different author always gets the initial shape. Whether the next
    // event has the same author only matters within a run.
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

    // Middle shape while the run continues. The normal shape closes the run at its last item.
    private fun setMiddleBubbleBackground(isNextMessageFromSameAuthor: Boolean) {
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
