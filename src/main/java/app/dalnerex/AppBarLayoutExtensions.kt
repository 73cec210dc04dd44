package app.dalnerex

import com.google.android.material.appbar.AppBarLayout

/**
 * Hide (close) the header bar
 */
fun AppBarLayout.collapseAppBar() {
    // Animates the change; the two helpers differ only in the expanded flag.
    setExpanded(
        /* expanded = */ false,
        /* animate = */ true
    )
}

/**
 * Show (expand) the header bar
 */
fun AppBarLayout.expandAppBar() {
    setExpanded(
        /* expanded = */ true,
        /* animate = */ true
    )
}
