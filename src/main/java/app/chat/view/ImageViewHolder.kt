/*
 * Renders a chat row for an image attachment: it wires the tap, clips and describes the image,
 * loads it, and then applies a failed or normal state based on the item's status. Loading prefers
 * a local Uri over the remote URL and picks an animated or static call. Every load reports success
 * to onSuccessLoadingImage, which shows the whole item view. The failed state routes row taps to
 * attachmentUploadFailsListener and shows the failure text, and the normal state undoes both; a
 * normal image gets no bubble background.
 */
package app.chat.view

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dalnerex.hide
import app.dalnerex.show
import app.chat.model.AttachmentEventUi
import app.common.ImageLoader
import resources.StringResolver
import app.di.BeaconKoinComponent
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.ui.R
import org.koin.core.component.inject

internal class ImageViewHolder(
    override val containerView: View,
    private val attachmentUploadFailsListener: (AttachmentEventUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : ChatViewHolder<AttachmentEventUi>(containerView), BeaconKoinComponent {

    private val strings: StringResolver by inject()
    private val chatItemImageCustomer: ImageView = containerView.findViewById(R.id.chatItemImageCustomer)
    private val chatItemRootContainer: ViewGroup = containerView.findViewById(R.id.chatItemRootContainer)
    private val chatItemStatusText: TextView = containerView.findViewById(R.id.chatItemStatusText)
    private val chatItemBubble: View = containerView.findViewById(R.id.chatItemBubble)

    fun bind(item: AttachmentEventUi) {
        // The tap always passes the remote URL and this ImageView, even when the shown image came
        // from a local Uri; this listener stays set in both states.
        chatItemImageCustomer.setOnClickListener { onImageTap(item.url(), chatItemImageCustomer) }
        // Clips drawing to the view's outline, so the image follows the shape of its background.
        chatItemImageCustomer.clipToOutline = true
        chatItemImageCustomer.contentDescription = item.fileName()
        bindImage(item)

        when (item.status()) {
            ChatEventStatus.FAILED -> {
                bindFailedState(item)
            }
            else -> {
                bindNormalState(item)
            }
        }
    }

    private fun bindImage(item: AttachmentEventUi) {
        // A non-null uri wins: an item with a uri and isAnimated true goes to loadAnimatedFromUri,
        // while one with a null uri falls to the URL path.
        item.uri()?.let { uri ->
            loadImageFromUri(item, uri)
        } ?: run {
            loadImageFromUrl(item)
        }
    }

    /**
     * Passed as the success callback to every ImageLoader call below; it acts on itemView, not
     * only on the image.
     */
    private fun onSuccessLoadingImage() {
        itemView.show()
    }

    private fun loadImageFromUri(item: AttachmentEventUi, uri: Uri) {
        if (item.isAnimated()) {
            ImageLoader(chatItemImageCustomer).loadAnimatedFromUri(uri, ::onSuccessLoadingImage)
        } else {
            ImageLoader(chatItemImageCustomer).loadFromUri(uri, ::onSuccessLoadingImage)
        }
    }

    private fun loadImageFromUrl(item: AttachmentEventUi) {
        if (item.isAnimated()) {
            ImageLoader(chatItemImageCustomer).loadAnimatedFromUrl(item.url(), ::onSuccessLoadingImage)
        } else {
            ImageLoader(chatItemImageCustomer).loadFromUrl(item.url(), ::onSuccessLoadingImage)
        }
    }

    private fun bindFailedState(item: AttachmentEventUi) {
        // Taps on the image still reach onImageTap through its own listener; taps elsewhere in the
        // row report the failed upload.
        chatItemRootContainer.setOnClickListener {
            attachmentUploadFailsListener(item)
        }

        bindStatusText()
        bindFailedBubble(item)
    }

    private fun bindNormalState(item: AttachmentEventUi) {
        chatItemStatusText.hide()
        chatItemRootContainer.setOnClickListener(null)
        bindNormalBubble(item)
    }

    private fun bindStatusText() {
        chatItemStatusText.text = strings.attachmentUploadFailedText()
        chatItemStatusText.show()
    }

    private fun bindFailedBubble(item: AttachmentEventUi) {
        setupViewDependingOnPreviousMessage(chatItemRootContainer, item.previousMessage(),
            onSameAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg)
            },
            onDifferentAuthor = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context, R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg)
            })
    }

    private fun bindNormalBubble(item: AttachmentEventUi) {
        // Images keep their own shape, so a failed bubble left by a recycled item is removed
        chatItemBubble.background = null
        // Called with empty callbacks, so no background is set for either author case.
        setupViewDependingOnPreviousMessage(chatItemRootContainer, item.previousMessage(),
            onSameAuthor = {},
            onDifferentAuthor = {})
    }
}
