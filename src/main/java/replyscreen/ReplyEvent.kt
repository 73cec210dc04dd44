/*
 * One-off signals for the reply screen, kept apart from ReplyState; only a failed upload and
 * closing carry data.
 */
package replyscreen

sealed class ReplyEvent {
    object AttachmentLimitReached : ReplyEvent()
    object PickAttachment : ReplyEvent()
    object InvalidReply : ReplyEvent()
    data class AttachmentUploadFailed(val exception: Exception) : ReplyEvent()
    /** The screen may close; [hasDraft] tells whether unsent text was kept as a draft. */
    data class Closed(val hasDraft: Boolean) : ReplyEvent()
}
