/*
 * Invokes the callback on each scroll-state change while the list can no longer scroll downward,
 * so it may fire repeatedly.
 */
package passcode

import androidx.recyclerview.widget.RecyclerView

internal class BottomScrollListener(
    private val onBottom: () -> Unit
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (!recyclerView.canScrollVertically(1)) {
            onBottom.invoke()
        }
    }
}
