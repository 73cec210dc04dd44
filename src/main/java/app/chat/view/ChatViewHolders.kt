/*
 * Binds chat transcript rows to their views. Each holder looks up its child views once, at
 * construction, and bind fills them from one event, so a recycled holder is simply bound again.
 * Taps leave through constructor callbacks. The customer message picks one of four bubbles from
 * two flags: delivery failure and whether the previous row has the same author.
 */
package app.chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.chat.model.AttachmentEventUi
import app.common.ImageLoader
import app.dalnerex.hide
import app.dalnerex.show
import app.di.BeaconKoinComponent
import chatui.ChatEventUi
import chatui.MessageEventUi
import chatui.UnfurledMediaEventUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject
import resources.StringResolver

/**
 * The customer's own message. One that failed to deliver shows a status line and a failed bubble,
 * and a tap on it goes to [messageFailToDeliverCallback].
 */
internal class CustomerMessageViewHolder(
    override val containerView: View,
    private val messageFailToDeliverCallback: (ChatEventUi) -> Unit
) : ChatViewHolder<MessageEventUi>(containerView), BeaconKoinComponent {

    /**
     * Injected lazily through BeaconKoinComponent's Koin, so it is resolved only the first time a
     * failed message is bound.
     */
    private val strings: StringResolver by inject()
    private val chatItemRootContainer: ViewGroup = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemBubble: View = containerView.findViewById(R.id.chatItemBubble)
    private val chatItemMessage: TextView = containerView.findViewById(R.id.chatItemMessage)
    private val chatItemStatusText: TextView = containerView.findViewById(R.id.chatItemStatusText)

    fun bind(item: MessageEventUi) {
        chatItemMessage.text = item.message.linkifyWithoutFromHtml()
        val failed = item.status == ChatEventStatus.FAILED
        // Both branches set the click listener, so a recycled holder that once showed a failed
        // message drops its old callback when it is bound to a delivered one.
        if (failed) {
            chatItemStatusText.text = strings.messageNotDeliveredText()
            chatItemStatusText.show()
            chatItemRootContainer.setOnClickListener { messageFailToDeliverCallback(item) }
        } else {
            chatItemStatusText.hide()
            chatItemRootContainer.setOnClickListener(null)
        }
        // The onSameAuthor lambda sets the normal bubble and onDifferentAuthor the initial one.
        // Each is swapped for its failed variant when delivery failed, so the background covers
        // all four combinations of the two flags.
        setupViewDependingOnPreviousMessage(
            container = chatItemRootContainer,
            isFromSameAuthor = item.previousMessageFromSameAuthor,
            onSameAuthor = { bubble(if (failed) R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg else R.drawable.hs_beacon_customer_chat_normal_bubble_bg) },
            onDifferentAuthor = { bubble(if (failed) R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg else R.drawable.hs_beacon_customer_chat_initial_bubble_bg) }
        )
    }

    private fun bubble(drawable: Int) {
        // The drawable is fetched through ContextCompat with the item view's context on each bind,
        // replacing any background set by an earlier bind.
        chatItemBubble.background = ContextCompat.getDrawable(containerView.context, drawable)
    }
}

/** A line across the transcript: a note from the chat itself, such as its end. */
internal class LineItemViewHolder(override val containerView: View) :
    ChatViewHolder<MessageEventUi>(containerView) {

    private val chatItemMessage: TextView = containerView.findViewById(R.id.chatItemMessage)

    fun bind(item: MessageEventUi) {
        // The text is set as it is, with no linkifying, unlike the customer message.
        chatItemMessage.text = item.message
    }
}

/** An agent's image: a tap on it goes to [onTap] with the image's address and view. */
internal class AgentAttachmentImageViewHolder(
    override val containerView: View,
    private val onTap: (String, View) -> Unit
) : ChatViewHolder<AttachmentEventUi>(containerView) {

    private val chatItemImage: ImageView = containerView.findViewById(R.id.chatItemImage)

    fun bind(item: AttachmentEventUi) {
        chatItemImage.contentDescription = item.fileName()
        // The tap hands over the remote url, even when the row also holds a local uri, together
        // with the image view itself.
        chatItemImage.setOnClickListener { onTap(item.url(), chatItemImage) }
        // GIFs take the animated path so they play. Everything else, including an image with no
        // MIME type, loads as a still picture. Both paths ignore the success callback.
        if (item.isAnimated()) {
            ImageLoader(chatItemImage).loadAnimatedFromUrl(item.url()) {}
        } else {
            ImageLoader(chatItemImage).loadFromUrl(item.url()) {}
        }
    }
}

/** An agent's file, shown by its name; a tap on the name opens it. */
internal class AgentAttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentEventUi) -> Unit
) : ChatViewHolder<AttachmentEventUi>(containerView) {

    private val attachmentName: TextView = containerView.findViewById(R.id.attachmentName)

    fun bind(item: AttachmentEventUi) {
        attachmentName.text = item.fileName()
        // Only the name label is tappable, and the whole event, not just its url, goes to the
        // callback.
        attachmentName.setOnClickListener { onOpenAttachment(item) }
    }
}

/** A link preview in a customer's message. */
internal class CustomerUnfurledMediaViewHolder(override val containerView: View) :
    ChatViewHolder<UnfurledMediaEventUi>(containerView) {

    private val chatItemUnfurledTitle: TextView = containerView.findViewById(R.id.chatItemUnfurledTitle)
    private val chatItemUnfurledDescription: TextView = containerView.findViewById(R.id.chatItemUnfurledDescription)

    fun bind(item: UnfurledMediaEventUi) {
        // No click handling is set, so the preview only displays.
        chatItemUnfurledTitle.text = item.title
        chatItemUnfurledDescription.text = item.description
    }
}
