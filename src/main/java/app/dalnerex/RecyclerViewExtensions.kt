/*
 * Scrolls a list to its newest end, smoothly. With a reversed linear layout that end is position
 * 0; otherwise it is the last index.
 */
package app.dalnerex

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager extends LinearLayoutManager, so grids count too; any other layout manager
 * gives null.
 */
private val RecyclerView.linearLayoutManager: LinearLayoutManager?
    get() = layoutManager as? LinearLayoutManager

/**
 * Scroll to the first or the last item, depending on the layout manager
 */
internal fun RecyclerView.scrollToFirstOrLast() {
    // Does nothing unless the layout manager is a LinearLayoutManager.
    val layoutManager = linearLayoutManager ?: return

    // Empty lists are skipped; it.dec() is the last index, so 10 items scroll to position 9.
    layoutManager.itemCount.takeIf { it > 0 }?.also {
        if (layoutManager.reverseLayout) {
            smoothScrollToPosition(0)
        } else {
            smoothScrollToPosition(it.dec())
        }
    }
}
