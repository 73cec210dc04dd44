/*
 * Derives a corner radius as rectWidth times aspectRatio, rounded to the nearest Int, for the
 * Brazilian DL overlay.
 */
package com.bravirex.sdk_components.widget

import kotlin.math.roundToInt

private class DocumentCameraOverlayBrazilianDlCornerRadiusLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Int {
	override fun invoke () : Int =
		( brazilianDl.rectWidth * brazilianDl.aspectRatio ).roundToInt ()
}
