/*
 * Defines the transcript's row models and their author. Rows are matched by id through
 * areSameEvent and checked for changes through content. content defaults to the row itself, so
 * data-class equality over every field decides whether a row changed. @Parcelize generates
 * AuthorUi's Parcelable code.
 */
package chatui

import android.os.Parcelable
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import kotlinx.parcelize.Parcelize

/** Who wrote a chat item, as the transcript and the header show them. */
@Parcelize
data class AuthorUi(
    val authorName: String?,
    val initials: String,
    val avatarUrl: String?,
    val authoredByCustomer: Boolean = false,
    private val anonymous: Boolean = false
) : Parcelable {
    /**
     * anonymous is private and read only here, yet as a constructor property it still takes part
     * in equals and parceling.
     */
    fun isAnonymous(): Boolean = anonymous
}

/** One row of the transcript. Rows are the same row when their ids match. */
abstract class ChatEventUi {
    abstract val id: String
    abstract val eventType: ChatEventType
    abstract val author: AuthorUi

    /** What the row shows; rows with equal content need no rebinding. */
    open val content: Any get() = this

    /** Typing dots shown before the typing agent is known. */
    val isSyntheticTyping: Boolean get() = eventType == ChatEventType.isTypingMessage && author.isAnonymous()
    /**
     * Typing rows split on author anonymity, anonymous being synthetic and named being a person;
     * rows of any other type are neither.
     */
    val isPersonTyping: Boolean get() = eventType == ChatEventType.isTypingMessage && !author.isAnonymous()

    /**
     * Identity only: two rows with id m1 count as the same row even if their text differs, and
     * that difference then shows through content.
     */
    fun areSameEvent(other: ChatEventUi): Boolean = id == other.id
}

/**
 * The three Boolean flags default to false and status to DELIVERED, so grouping must be set by
 * whoever builds the row.
 */
data class MessageEventUi(
    override val id: String,
    override val eventType: ChatEventType,
    val message: String,
    override val author: AuthorUi,
    val isLastMessage: Boolean = false,
    val previousMessageFromSameAuthor: Boolean = false,
    val isAuthorTheSameAsNext: Boolean = false,
    val status: ChatEventStatus = ChatEventStatus.DELIVERED
) : ChatEventUi()

data class UnfurledMediaEventUi(
    override val id: String,
    override val author: AuthorUi,
    val title: String,
    val description: String?,
    val previousMessageFromSameAuthor: Boolean = false,
    val isAuthorTheSameAsNext: Boolean = false
) : ChatEventUi() {
    /**
     * Fixed by the class rather than passed in, so an instance can never carry another event type.
     */
    override val eventType: ChatEventType get() = ChatEventType.unfurledMedia
}
