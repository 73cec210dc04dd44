/*
 * Returns the overlay's document preview image width multiplied by its height ratio, as a Float.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayAreaLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Float {
	override fun invoke () : Float =
		overlay.documentPreviewImageWidth * overlay.heightRatio
}
