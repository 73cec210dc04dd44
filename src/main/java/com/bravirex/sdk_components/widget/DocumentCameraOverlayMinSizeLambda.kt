/*
 * Gives the overlay's minimum size as 48 dp converted to pixels through its context.
 */
package com.bravirex.sdk_components.widget

import app.media.AppUtils

private class DocumentCameraOverlayMinSizeLambda(
	private val overlay : DocumentCameraOverlay
) : () -> Int {
	override fun invoke () : Int =
		AppUtils.dpToPx ( overlay.context, 48f )
}
