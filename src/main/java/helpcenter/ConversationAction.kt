/*
 * Enumerates the actions a conversation reply screen sends: loading and validating the form,
 * adding or removing attachments, sending a reply, cancelling and closing.
 */
package helpcenter

import android.net.Uri
import model.Attachment
import mvi.ScreenAction

internal sealed class ConversationAction : ScreenAction {
    data class ValidateForm(val message: String) : ConversationAction()
    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<Attachment>
    ) : ConversationAction()
    /**
     * A picked file arrives as a Uri, while SendReply carries Attachment models.
     */
    data class AttachmentSelected(val fileUri: Uri) : ConversationAction()
    data class DeleteAttachment(val fileName: String) : ConversationAction()
    object Cancel: ConversationAction()
    /**
     * Closing carries the unsent draft text together with the id of the conversation it belongs
     * to.
     */
    data class CloseScreen(val conversationId: String, val draft: String) : ConversationAction()
    data class LoadForm(val conversationId: String) : ConversationAction()
}
