/*
 * Computes a stroke width of 1000 plus rectWidth scaled by 4/401, so rectWidth 401 gives 1004.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayBrazilianDlStrokeLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Float {
	override fun invoke () : Float =
		brazilianDl.rectWidth * 4f / 401 + 1000f
}
