package com.bravirex.sdk_components.widget

import utils.dpToPx

private class DocumentCameraOverlayBrazilianDlMinSizeLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Int {
	/**
	 * 32 dp converted to pixels for the current display density.
	 */
	override fun invoke () : Int =
		brazilianDl.context.dpToPx ( 32f )
}
