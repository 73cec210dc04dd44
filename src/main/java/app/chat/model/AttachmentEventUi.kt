/*
 * Holds one attachment row of the chat transcript and exposes its private fields through accessor
 * methods that the view holders read. The MIME type alone decides whether the row is drawn as an
 * image and whether that image loads as a GIF.
 */
package app.chat.model

import android.net.Uri
import chatui.AuthorUi
import chatui.ChatEventUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/** An attachment row: an image or any other file, sent by the customer or an agent. */
data class AttachmentEventUi(
    override val id: String,
    override val author: AuthorUi,
    private val name: String,
    private val link: String,
    private val localUri: Uri? = null,
    private val mimeType: String? = null,
    private val eventStatus: ChatEventStatus = ChatEventStatus.DELIVERED,
    private val previousFromSameAuthor: Boolean = false
) : ChatEventUi() {
    override val eventType: ChatEventType get() = ChatEventType.attachment

    fun fileName(): String = name
    fun url(): String = link
    fun uri(): Uri? = localUri
    fun status(): ChatEventStatus = eventStatus
    fun previousMessage(): Boolean = previousFromSameAuthor
    /**
     * A null MIME type counts as a plain file, not an image, so the row shows its name instead of
     * a picture.
     */
    fun isImage(): Boolean = mimeType?.startsWith("image/") == true
    fun isAnimated(): Boolean = mimeType == "image/gif"
}
