/*
 * Tints every menu icon with one colour; items with no icon are skipped.
 */
package app.dalnerex

import android.view.Menu
import androidx.annotation.ColorInt

internal fun Menu.tintMenuIcons(@ColorInt color: Int) {
    for (index in 0 until size()) {
        val item = getItem(index)

        item.icon?.let {
            // mutate keeps the filter off other users of the same shared drawable.
            it.mutate()
            it.applyColorFilter(color)
        }
    }
}
