/*
 * Returns the overlay's framing rectangle grown by defaultSize on every side; margin 30, marginTop
 * 80, rectWidth 600, rectHeight 380 and defaultSize 5 give 25, 75, 635, 465.
 */
package com.bravirex.sdk_components.widget

import android.graphics.RectF

internal class DocumentCameraOverlayRectLambda(
	private val overlay : DocumentCameraOverlay
) : () -> RectF {
	override fun invoke () : RectF =
		RectF (
			overlay.margin - overlay.defaultSize,
			overlay.marginTop - overlay.defaultSize,
			overlay.margin + overlay.rectWidth + overlay.defaultSize,
			overlay.marginTop + overlay.rectHeight + overlay.defaultSize
		)
}
