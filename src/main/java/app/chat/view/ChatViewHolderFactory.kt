/*
 * Maps each chat event to a view type and builds the holder for it. The view type is the layout
 * resource id itself, so createViewHolder inflates the viewType directly. Its when must therefore
 * list every id that getViewType can return, and an id missing there throws. The author's side
 * and, for attachments, whether the file is an image decide the layout, and each holder receives
 * only the callbacks it uses.
 */
package app.chat.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.AttachmentEventUi
import chatui.AuthorUi
import chatui.ChatEventUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R

internal class ChatViewHolderFactory {

    /**
     * Event types other than the five listed throw, so a new event type needs a layout here and a
     * holder below.
     */
    fun getViewType(event: ChatEventUi): Int = when (event.eventType) {
        ChatEventType.message -> {
            if (event.author.authoredByCustomer) {
                R.layout.hs_beacon_chat_item_customer_message
            } else {
                R.layout.hs_beacon_chat_item_agent_message
            }
        }
        // Typing events share the agent message layout and holder, which switches between dots and
        // text in the same row.
        ChatEventType.isTypingMessage -> R.layout.hs_beacon_chat_item_agent_message
        ChatEventType.lineItem -> R.layout.hs_beacon_chat_item_line
        // The cast throws if an attachment-type event is not an AttachmentEventUi.
        ChatEventType.attachment -> attachmentLayout(event as AttachmentEventUi)
        ChatEventType.unfurledMedia -> unfurledMediaLayout(event.author)
        else -> throw IllegalArgumentException(
            "Cannot find a view type of this event: ${event.eventType}"
        )
    }

    private fun unfurledMediaLayout(authorUi: AuthorUi): Int {
        return if (authorUi.authoredByCustomer) {
            R.layout.hs_beacon_chat_item_customer_unfurled_media
        } else {
            R.layout.hs_beacon_chat_item_agent_unfurled_media
        }
    }

    private fun attachmentLayout(attachment: AttachmentEventUi): Int {
        val isCustomer = attachment.author.authoredByCustomer
        val isImage = attachment.isImage()

        // Example: a customer image picks the customer image layout and a customer non-image the
        // generic one. Agent rows follow the same split, with the else branch covering an agent
        // non-image.
        return when {
            isCustomer && isImage -> R.layout.hs_beacon_chat_item_customer_attachment_image
            isCustomer && !isImage -> R.layout.hs_beacon_chat_item_customer_attachment_generic
            !isCustomer && isImage -> R.layout.hs_beacon_chat_item_agent_attachment_image
            else -> R.layout.hs_beacon_chat_item_agent_attachment_generic
        }
    }

    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        messageFailToDeliverCallback: (ChatEventUi) -> Unit,
        onOpenAttachment: (AttachmentEventUi) -> Unit,
        attachmentUploadFailsListener: (AttachmentEventUi) -> Unit,
        onTap: (String, View) -> Unit
    ): RecyclerView.ViewHolder = when (viewType) {
        // Agent message holders take no callbacks; only customer messages report delivery
        // failures.
        R.layout.hs_beacon_chat_item_agent_message -> AgentMessageViewHolder(
            inflate(viewType, parent)
        )
        R.layout.hs_beacon_chat_item_customer_message -> CustomerMessageViewHolder(
            inflate(viewType, parent),
            messageFailToDeliverCallback
        )

        R.layout.hs_beacon_chat_item_line -> LineItemViewHolder(inflate(viewType, parent))

        R.layout.hs_beacon_chat_item_agent_attachment_image -> {
            AgentAttachmentImageViewHolder(
                inflate(viewType, parent),
                onTap
            )
        }

        R.layout.hs_beacon_chat_item_agent_attachment_generic -> AgentAttachmentViewHolder(
            inflate(viewType, parent),
            onOpenAttachment
        )

        R.layout.hs_beacon_chat_item_agent_unfurled_media -> UnfurledMediaViewHolder(
            inflate(
                viewType, parent
            )
        )
        // Customer attachments receive the upload failure listener; agent attachments do not.
        R.layout.hs_beacon_chat_item_customer_attachment_image -> ImageViewHolder(
            inflate(viewType, parent),
            attachmentUploadFailsListener,
            onTap
        )

        R.layout.hs_beacon_chat_item_customer_attachment_generic -> AttachmentViewHolder(
            inflate(viewType, parent),
            onOpenAttachment,
            attachmentUploadFailsListener
        )

        R.layout.hs_beacon_chat_item_customer_unfurled_media -> {
            CustomerUnfurledMediaViewHolder(
                inflate(viewType, parent)
            )
        }
        else -> throw IllegalArgumentException("Unsupported View type")
    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself. The parent is still
     * passed so the layout's params are resolved against it.
     */
    private fun inflate(layoutId: Int, parent: ViewGroup) =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
