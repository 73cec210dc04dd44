/*
 * Returns the Brazilian DL framing rectangle as a RectF grown by defaultSize on every side.
 */
package com.bravirex.sdk_components.widget

import android.graphics.RectF

internal class DocumentCameraOverlayBrazilianDlRectLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> RectF {
	/**
	 * For example, margin 20, marginTop 100, rectWidth 400, rectHeight 250 and defaultSize 10 give
	 * 10, 90, 430, 360.
	 */
	override fun invoke () : RectF =
		RectF (
			brazilianDl.margin - brazilianDl.defaultSize,
			brazilianDl.marginTop - brazilianDl.defaultSize,
			brazilianDl.margin + brazilianDl.rectWidth + brazilianDl.defaultSize,
			brazilianDl.marginTop + brazilianDl.rectHeight + brazilianDl.defaultSize
		)
}
