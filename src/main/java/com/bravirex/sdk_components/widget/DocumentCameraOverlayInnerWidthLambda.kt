/*
 * Returns rectWidth minus the margin on each side; rectWidth 500 with margin 20 gives 460.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayInnerWidthLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Int {
	override fun invoke () : Int =
		overlay.rectWidth - overlay.margin * 2
}
