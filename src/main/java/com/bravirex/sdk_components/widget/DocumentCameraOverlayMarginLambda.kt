/*
 * Returns a top margin equal to the space that centers the rectangle, less twice the margin, with
 * half the margin as the lower bound.
 */
package com.bravirex.sdk_components.widget

import kotlin.math.max

private class DocumentCameraOverlayMarginLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Float {
	override fun invoke () : Float =
		max (
			( overlay.height - overlay.rectHeight ) / 2f - overlay.margin * 2,
			overlay.margin / 2f
		)
}
