/*
 * Returns the top y that centers the preview image inside the overlay rectangle, rounded;
 * marginTop 50, rectHeight 400 and image height 300 give 100.
 */
package com.bravirex.sdk_components.widget

import kotlin.math.roundToInt

private class DocumentCameraOverlayCenterYLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Int {
	override fun invoke () : Int =
		( overlay.marginTop + ( overlay.rectHeight - overlay.documentPreviewImageHeight ) / 2f ).roundToInt ()
}
