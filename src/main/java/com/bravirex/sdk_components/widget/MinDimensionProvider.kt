/*
 * Returns the smaller of the view's two center coordinates on each call.
 */
package com.bravirex.sdk_components.widget

private class MinDimensionProvider(
    private val view: RoundVideoView
) : () -> Float {
    override fun invoke() = minOf(view.readCenterX(), view.readCenterY())
}
