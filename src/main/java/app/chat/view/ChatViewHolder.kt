/*
 * Base holder for chat rows: it sets a row's top margin from whether the previous message has the
 * same author, then runs the matching callback.
 */
package app.chat.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dalnerex.dp
import app.dalnerex.setMargins

internal abstract class ChatViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    /** The row's root view, where the holder finds its views. */
    abstract val containerView: View

    companion object {
        private val defaultSpacing = dp(16)
        private val compactSpacing = dp(6)
    }

    fun setupViewDependingOnPreviousMessage(
        container: ViewGroup,
        isFromSameAuthor: Boolean,
        onSameAuthor: (() -> Unit)? = null,
        onDifferentAuthor: (() -> Unit)? = null
    ) {
        // A same-author previous message gives a 6dp top gap and a different author gives 16dp.
        // Either callback may be null and is then skipped.
        if (isFromSameAuthor) {
            container.setMargins(top = compactSpacing)
            onSameAuthor?.invoke()
        } else {
            container.setMargins(top = defaultSpacing)
            onDifferentAuthor?.invoke()
        }
    }
}
