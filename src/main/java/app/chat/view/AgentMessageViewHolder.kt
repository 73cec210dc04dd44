/*
 * Renders an agent's chat row, which shows either a message or a looping typing animation, and
 * then styles the author and bubble to fit the neighbouring rows. bind sets the content first,
 * then the author, then the layout. That order matters: for a message that follows one by the same
 * author, the grouping step hides the name and makes the avatar invisible, overriding what the
 * author step just did. The typing dots animation starts here and stops either when a message is
 * bound into the same holder or when the adapter calls hideLoadingDots on recycling.
 */
package app.chat.view

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dalnerex.hide
import app.dalnerex.invisible
import app.dalnerex.setAnimatedVector
import app.dalnerex.setMargins
import app.dalnerex.show
import app.dalnerex.stopAndHideAnimation
import chatui.AuthorUi
import chatui.MessageEventUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R

internal class AgentMessageViewHolder(override val containerView: View) :
    ChatViewHolder<MessageEventUi>(containerView) {

    /**
     * Views are looked up once when the holder is created and reused for every event bound into
     * it.
     */
    private val chatItemRootContainer: ViewGroup = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemBubble: View = containerView.findViewById(R.id.chatItemBubble)
    private val chatItemAuthorAvatar: AvatarView = containerView.findViewById(R.id.chatItemAuthorAvatar)
    private val chatItemAuthorName: TextView = containerView.findViewById(R.id.chatItemAuthorName)
    private val chatItemMessage: TextView = containerView.findViewById(R.id.chatItemMessage)
    private val chatItemLoadingDots: ImageView = containerView.findViewById(R.id.chatItemLoadingDots)

    fun bind(event: MessageEventUi) {
        // Typing events reach this holder because the factory maps them to the agent message view
        // type.
        if (event.eventType == ChatEventType.isTypingMessage) {
            showTypingIndicator()
        } else {
            showMessage(event.message)
        }

        showAuthor(event.author)
        bindLayout(event)
    }

    private fun bindLayout(event: MessageEventUi) {
        // The last message shows its avatar with a zero top margin and takes no bubble grouping
        // step.
        if (event.isLastMessage) {
            chatItemAuthorAvatar.show()
            chatItemRootContainer.setMargins(top = 0)
        } else {
            // Example: if the previous and next rows are both by the same author, the row gets a
            // 6dp top margin, a hidden name, an invisible avatar and the middle bubble. If the
            // previous row is by someone else and the next is by the same author, it gets 16dp,
            // the initial bubble and a shown avatar.
            setupViewDependingOnPreviousMessage(
                container = chatItemRootContainer,
                isFromSameAuthor = event.previousMessageFromSameAuthor,
                onSameAuthor = { setMiddleBubbleBackground(event.isAuthorTheSameAsNext) },
                onDifferentAuthor = { setBubbleBackground(event.isAuthorTheSameAsNext) }
            )
        }
    }

    private fun showAuthor(author: AuthorUi) {
        // Anonymous authors get the name label plus initials. Other authors have the name hidden
        // and are passed to renderAvatarOrInitials with their avatarUrl and authorName.
        if (author.isAnonymous()) {
            showAuthorName(author)
            return
        }

        chatItemAuthorName.hide()
        chatItemAuthorAvatar.renderAvatarOrInitials(imageUrl = author.avatarUrl, authorName = author.authorName)
    }

    private fun showTypingIndicator() {
        chatItemMessage.hide()
        chatItemLoadingDots.show()
        chatItemLoadingDots.setAnimatedVector(
            avdResId = R.drawable.hs_beacon_loading_dots,
            loopAnimation = true
        )
    }

    private fun showAuthorName(author: AuthorUi) {
        // A null or empty name hides the label rather than showing blank text; initials are
        // rendered either way.
        if (author.authorName.isNullOrEmpty()) {
            chatItemAuthorName.hide()
        } else {
            chatItemAuthorName.show()
            chatItemAuthorName.text = author.authorName
        }
        chatItemAuthorAvatar.renderInitials(author.initials)
    }

    private fun showMessage(body: String) {
        // The dots are stopped first, since a recycled holder may last have shown the typing
        // indicator.
        chatItemLoadingDots.stopAndHideAnimation(true)
        chatItemMessage.show()
        chatItemMessage.text = body.linkifyWithoutFromHtml()
        // LinkMovementMethod makes clickable spans in the text respond to taps.
        chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setBubbleBackground(isNextMessageFromSameAuthor: Boolean) {
        // Used when the previous row is by another author. If the next row is by the same author,
        // this row starts a group with the initial bubble; otherwise it stands alone with the
        // normal bubble.
        if (isNextMessageFromSameAuthor) {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_initial_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }

        chatItemAuthorAvatar.show()
    }

    private fun setMiddleBubbleBackground(isNextMessageFromSameAuthor: Boolean) {
        // Inside a group the name is hidden and the avatar made invisible. The bubble is the
        // middle one if the group continues, or the normal one if this row ends it.
        chatItemAuthorName.hide()
        chatItemAuthorAvatar.invisible()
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

    /**
     * Called by the adapter on recycle so a reused holder does not keep the looping animation
     * running.
     */
    fun hideLoadingDots() {
        chatItemLoadingDots.stopAndHideAnimation(true)
    }
}
