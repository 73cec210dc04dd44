/*
 * Feeds chat events into a RecyclerView and diffs successive lists with ChatEventDiff.
 * ChatViewHolderFactory gives the view type of each position, and it also builds the holders and
 * wires in the click and failure callbacks held here. onBindViewHolder then picks a bind path by
 * the event's class and the holder's class.
 */
package app.chat.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.AttachmentEventUi
import chatui.ChatEventUi
import chatui.MessageEventUi
import chatui.UnfurledMediaEventUi

internal class ChatEventAdapter(
    private val viewHolderFactory: ChatViewHolderFactory = ChatViewHolderFactory(),
    private val messageFailToDeliverCallback: (ChatEventUi) -> Unit,
    private val onOpenAttachment: (AttachmentEventUi) -> Unit,
    private val attachmentUploadFailsListener: (AttachmentEventUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) :
    ListAdapter<ChatEventUi, RecyclerView.ViewHolder>(ChatEventDiff.callback()) {

    override fun getItemCount(): Int = currentList.size

    override fun getItemViewType(position: Int): Int {
        val event = currentList[position]
        return viewHolderFactory.getViewType(event)
    }

    /**
     * A copy is submitted so later changes to the caller's list cannot alter the adapter's list,
     * and so a mutated list passed again is not skipped as the same instance.
     */
    fun submitEvents(events: List<ChatEventUi>) {
        submitList(events.toList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Events of any other class are not bound, because this when has no else branch.
        when (val item = currentList[position]) {
            is MessageEventUi -> bindMessage(holder, item)
            is AttachmentEventUi -> bindAttachment(holder, item)
            is UnfurledMediaEventUi -> bindUnfurledMedia(holder, item)
        }
    }

    private fun bindMessage(holder: RecyclerView.ViewHolder, item: MessageEventUi) {
        // A holder whose class does not match the event class throws, which means the factory's
        // view type was out of step with the event.
        when (holder) {
            is AgentMessageViewHolder -> holder.bind(item)
            is CustomerMessageViewHolder -> holder.bind(item)
            is LineItemViewHolder -> holder.bind(item)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindAttachment(holder: RecyclerView.ViewHolder, item: AttachmentEventUi) {
        when (holder) {
            is AgentAttachmentImageViewHolder -> holder.bind(item)
            is AgentAttachmentViewHolder -> holder.bind(item)
            is AttachmentViewHolder -> holder.bind(item)
            is ImageViewHolder -> holder.bind(item)
            else -> throw IllegalArgumentException("Unsupported View Holder")
        }
    }

    private fun bindUnfurledMedia(holder: RecyclerView.ViewHolder, item: UnfurledMediaEventUi) {
        // Unlike the other bind paths, an unmatched holder is skipped here rather than throwing.
        when (holder) {
            is UnfurledMediaViewHolder -> holder.bind(item)
            is CustomerUnfurledMediaViewHolder -> holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolderFactory.createViewHolder(
            parent,
            viewType,
            messageFailToDeliverCallback,
            onOpenAttachment,
            attachmentUploadFailsListener,
            onImageTap
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // A holder last bound to a typing event would otherwise keep looping its dots animation
        // when reused.
        super.onViewRecycled(holder)
        if (holder is AgentMessageViewHolder) {
            holder.hideLoadingDots()
        }
    }
}
