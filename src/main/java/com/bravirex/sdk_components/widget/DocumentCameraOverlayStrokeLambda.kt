/*
 * Stroke width is 1000 plus rectWidth times 13/264, so rectWidth 264 gives 1013.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayStrokeLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Float {
	override fun invoke () : Float =
		overlay.rectWidth * 13f / 264f + 1000f
}
