/*
 * Small View helpers for visibility, margins and dp conversion. hide uses GONE, which frees layout
 * space, while invisible keeps it.
 */
package app.dalnerex

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.hide() {
    visibility = View.GONE
}

internal fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Sets the given margins; an edge left null keeps its margin. */
internal fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // A view whose layout params carry no margins is left untouched.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}

/** Density-independent pixels to pixels, by the system display's density. */
internal fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).toInt()
