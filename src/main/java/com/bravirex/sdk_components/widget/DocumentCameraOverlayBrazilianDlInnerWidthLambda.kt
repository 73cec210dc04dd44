/*
 * Returns the rectangle width minus the margin on each side, for the Brazilian DL overlay.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayBrazilianDlInnerWidthLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Int {
	override fun invoke () : Int =
		brazilianDl.rectWidth - brazilianDl.margin * 2
}
