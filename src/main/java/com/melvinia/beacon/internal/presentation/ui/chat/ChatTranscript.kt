/*
 * Builds the rows the chat screen draws from raw chat events. toAuthorUi turns a user that may be
 * absent into an AuthorUi, which is anonymous exactly when the user is null. transcriptOf picks a
 * row type for each event and adds the author-grouping flags the rows need. The fixed ids of the
 * typing row and the ended row keep those rows apart from real events.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import agentmodel.initialsOf
import app.chat.model.AttachmentEventUi
import chatflow.ChatState
import chatui.AuthorUi
import chatui.ChatEventUi
import chatui.MessageEventUi
import chatui.UnfurledMediaEventUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventApi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.data.remote.chat.UserApi

/** The header's and transcript's picture of a person. */
internal fun UserApi?.toAuthorUi(authoredByCustomer: Boolean = false): AuthorUi = AuthorUi(
    authorName = this?.displayName,
    initials = initialsOf(this?.displayName),
    avatarUrl = this?.photo,
    authoredByCustomer = authoredByCustomer,
    anonymous = this == null
)

/**
 * The transcript rows for the chat state: each event with its neighbours' authorship, then the
 * agent's typing dots while they type, then a closing line once the chat ended.
 */
internal fun transcriptOf(
    events: List<ChatEventApi>,
    agent: UserApi?,
    agentTyping: Boolean,
    endedText: String?
): List<ChatEventUi> {
    // Every customer event shares one key whatever its author, and other events group by author
    // id. Two non-customer events that both have no author also match, because null equals null.
    fun key(e: ChatEventApi) = if (e.authoredByCustomer) "customer" else e.author?.id
    val rows = events.mapIndexed { i, e ->
        val author = e.author.toAuthorUi(e.authoredByCustomer)
        // For example, keys [customer, a1, a1] give samePrevious false, false, true and sameNext
        // false, true, false. The first row never matches a previous row and the last row never
        // matches a next one.
        val samePrevious = i > 0 && key(events[i - 1]) == key(e)
        val sameNext = i < events.lastIndex && key(events[i + 1]) == key(e)
        // Only attachment and unfurledMedia get their own row types, and attachment rows carry no
        // next-author flag. Every other type, including unrecognised ones, becomes a
        // MessageEventUi whose text defaults to empty.
        when (e.type) {
            ChatEventType.attachment -> AttachmentEventUi(
                id = e.id,
                author = author,
                name = e.attachment?.fileName.orEmpty(),
                link = e.attachment?.url.orEmpty(),
                localUri = null,
                mimeType = e.attachment?.mimeType,
                eventStatus = e.status,
                previousFromSameAuthor = samePrevious
            )
            ChatEventType.unfurledMedia -> UnfurledMediaEventUi(
                id = e.id,
                author = author,
                title = e.unfurledMedia?.title.orEmpty(),
                description = e.unfurledMedia?.description,
                previousMessageFromSameAuthor = samePrevious,
                isAuthorTheSameAsNext = sameNext
            )
            else -> MessageEventUi(
                id = e.id,
                eventType = e.type,
                message = e.body.orEmpty(),
                author = author,
                isLastMessage = i == events.lastIndex,
                previousMessageFromSameAuthor = samePrevious,
                isAuthorTheSameAsNext = sameNext,
                status = e.status
            )
        }
    }
    val typing = if (agentTyping) {
        // The typing row uses the agent's picture, or an anonymous author when agent is null.
        // isLastMessage for event rows is worked out from events alone, so the last event stays
        // flagged last even when this row follows it.
        listOf(MessageEventUi(TYPING_ID, ChatEventType.isTypingMessage, "", agent.toAuthorUi(), isLastMessage = true))
    } else emptyList()
    val ended = endedText?.let {
        // The author is a UserApi built from the ended id, so it is never anonymous. The row
        // appears whenever endedText is non-null, even when it is empty.
        listOf(MessageEventUi(ENDED_ID, ChatEventType.lineItem, it, UserApi(ENDED_ID).toAuthorUi()))
    } ?: emptyList()
    // The order is fixed: events first, then the typing row, then the ended row.
    return rows + typing + ended
}

private const val TYPING_ID = "typing"
private const val ENDED_ID = "ended"

/**
 * Any end reason other than STALE_UNASSIGNED gives false.
 */
internal val ChatState.EndReason.isStale: Boolean get() = this == ChatState.EndReason.STALE_UNASSIGNED
