/*
 * Returns the top y that centers the preview image in the Brazilian DL rectangle, rounded;
 * marginTop 100, rectHeight 300 and image height 200 give 150.
 */
package com.bravirex.sdk_components.widget

import kotlin.math.roundToInt

private class DocumentCameraOverlayBrazilianDlCenterYLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Int {
	override fun invoke () : Int =
		( brazilianDl.marginTop + ( brazilianDl.rectHeight - brazilianDl.documentPreviewImageHeight ) / 2f ).roundToInt ()
}
