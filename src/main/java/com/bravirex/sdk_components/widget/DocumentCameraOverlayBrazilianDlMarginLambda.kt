/*
 * Returns a top margin equal to the space that centers the rectangle vertically, less twice the
 * margin, but never below half the margin.
 */
package com.bravirex.sdk_components.widget

import kotlin.math.max

private class DocumentCameraOverlayBrazilianDlMarginLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Float {
	override fun invoke () : Float =
		max (
			( brazilianDl.height - brazilianDl.rectHeight ) / 2f - brazilianDl.margin * 2,
			brazilianDl.margin / 2f
		)
}
