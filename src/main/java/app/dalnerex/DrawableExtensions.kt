/*
 * Tints a drawable by filling its drawn pixels with the given colour, using SRC_ATOP.
 */
package app.dalnerex

import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

internal fun Drawable.applyColorFilter(color: Int) {
    colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
}
