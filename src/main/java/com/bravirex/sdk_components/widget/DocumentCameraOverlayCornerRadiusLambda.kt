/*
 * Derives a corner radius from rectWidth times aspectRatio, rounded to the nearest Int.
 */
package com.bravirex.sdk_components.widget

import kotlin.math.roundToInt

private class DocumentCameraOverlayCornerRadiusLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Int {
	override fun invoke () : Int =
		( overlay.rectWidth * overlay.aspectRatio ).roundToInt ()
}
