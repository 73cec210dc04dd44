/*
 * Renders a chat row for a non-image attachment as its file name, in one of two states chosen by
 * the item's status. bind writes the name, then sends FAILED to bindFailedState and every other
 * status to bindNormalState. Each state clears the click listener the other one sets and sets its
 * own text colour, so a holder rebound from one state to the other keeps nothing stale. Both
 * states pick a bubble drawable through setupViewDependingOnPreviousMessage, with one callback for
 * the same-author case and one for the different-author case.
 */
package app.chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dalnerex.hide
import app.dalnerex.show
import app.chat.model.AttachmentEventUi
import resources.StringResolver
import throttle.Throttler
import app.di.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

internal class AttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentEventUi) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentEventUi) -> Unit,
    private val throttler: Throttler = Throttler()
) : ChatViewHolder<AttachmentEventUi>(containerView), BeaconKoinComponent {

    private val strings: StringResolver by inject()
    private val attachmentName: TextView = containerView.findViewById(R.id.attachmentName)
    private val chatItemRootContainer: ViewGroup = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemStatusText: TextView = containerView.findViewById(R.id.chatItemStatusText)
    private val chatItemBubble: View = containerView.findViewById(R.id.chatItemBubble)

    fun bind(item: AttachmentEventUi) {
        attachmentName.text = item.fileName()

        when (item.status()) {
            ChatEventStatus.FAILED -> {
                bindFailedState(item)
            }
            else -> {
                bindNormalState(item)
            }
        }
    }

    private fun bindFailedState(item: AttachmentEventUi) {
        // Removes the open-attachment action that an earlier normal bind may have left, so a
        // failed upload is not opened; the root container reports the failure instead.
        attachmentName.setOnClickListener(null)
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener(item)
        }

        attachmentName.setTextColor(ContextCompat.getColor(chatItemRootContainer.context, R.color.hs_beacon_chat_end_text_header_color))
        bindStatusText()
        bindFailedBubble(item)
    }

    private fun bindNormalState(item: AttachmentEventUi) {
        // Hidden here because an earlier failed bind of this holder may have shown the failure
        // text.
        chatItemStatusText.hide()
        chatItemRootContainer.setOnClickListener(null)
        attachmentName.setOnClickListener {
            // Opening goes through the holder's throttler rather than calling onOpenAttachment
            // directly.
            throttler.throttle {
                onOpenAttachment(item)
            }
        }
        attachmentName.setTextColor(ContextCompat.getColor(chatItemRootContainer.context, R.color.hs_beacon_text_link_color))
        bindNormalBubble(item)
    }

    private fun bindStatusText() {
        chatItemStatusText.text = strings.attachmentUploadFailedText()
        chatItemStatusText.show()
    }

    private fun bindFailedBubble(item: AttachmentEventUi) {
        // A failed bubble uses the failed variant of the normal or initial drawable, chosen by
        // whether the previous message has the same author.
        setupViewDependingOnPreviousMessage(chatItemRootContainer, item.previousMessage(),
            onSameAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg)
            },
            onDifferentAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg)
            })
    }

    private fun bindNormalBubble(item: AttachmentEventUi) {
        setupViewDependingOnPreviousMessage(chatItemRootContainer, item.previousMessage(),
            onSameAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_normal_bubble_bg)
            },
            onDifferentAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_initial_bubble_bg)
            })
    }
}
