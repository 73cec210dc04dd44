/*
 * Returns the view width minus the margin on both sides.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayWidthLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Int {
	override fun invoke () : Int =
		overlay.width - overlay.margin * 2
}
