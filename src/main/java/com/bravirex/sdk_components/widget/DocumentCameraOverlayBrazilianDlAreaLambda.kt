/*
 * Returns the Brazilian DL overlay's preview image width multiplied by its height ratio.
 */
package com.bravirex.sdk_components.widget

private class DocumentCameraOverlayBrazilianDlAreaLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Float {
	override fun invoke () : Float =
		brazilianDl.documentPreviewImageWidth * brazilianDl.heightRatio
}
