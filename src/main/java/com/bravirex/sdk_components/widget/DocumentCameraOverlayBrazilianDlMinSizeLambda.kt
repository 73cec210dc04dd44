/*
 * Gives the Brazilian DL overlay's minimum size as 32 dp converted to pixels through its context.
 */
package com.bravirex.sdk_components.widget

import app.media.AppUtils

private class DocumentCameraOverlayBrazilianDlMinSizeLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> Int {
	override fun invoke () : Int =
		AppUtils.dpToPx ( brazilianDl.context, 32f )
}
