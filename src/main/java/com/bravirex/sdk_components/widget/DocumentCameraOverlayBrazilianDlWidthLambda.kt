/*
 * Returns the view width minus the margin on both sides; width 1080 with margin 40 gives 1000.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayBrazilianDlWidthLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Int {
	override fun invoke () : Int =
		brazilianDl.width - brazilianDl.margin * 2
}
