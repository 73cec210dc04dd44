/*
 * The reply screen's own states, beside ViewState's shared ones. Form carries everything the
 * editor shows, while Sending and Sent are markers without data.
 */
package replyscreen

import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import model.Attachment
import mvi.ViewState

sealed class ReplyState : ViewState {
    /** The reply being written; [attachments] are keyed by file name. */
    data class Form(
        val replyToList: ContactFormConfigApi,
        val message: String,
        val attachments: Map<String, Attachment>,
        val isFormValid: Boolean,
        val originalDraft: String
    ) : ReplyState()

    object Sending : ReplyState()

    /** The chat server took the reply. */
    object Sent : ReplyState()
}
