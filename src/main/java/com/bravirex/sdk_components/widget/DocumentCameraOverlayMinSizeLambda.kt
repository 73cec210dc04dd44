package com.bravirex.sdk_components.widget

import utils.dpToPx

private class DocumentCameraOverlayMinSizeLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Int {
	/**
	 * 48 dp converted to pixels for the current display density.
	 */
	override fun invoke () : Int =
		overlay.context.dpToPx ( 48f )
}
