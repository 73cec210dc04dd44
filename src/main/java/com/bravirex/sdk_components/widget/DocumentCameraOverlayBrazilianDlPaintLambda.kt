/*
 * Builds a new Paint on each call, black at alpha 192 of 255, drawn as a stroke 2000 pixels wide.
 */
package com.bravirex.sdk_components.widget

import android.graphics.Color
import android.graphics.Paint

internal object DocumentCameraOverlayBrazilianDlPaintLambda : () -> Paint {
	override fun invoke () : Paint =
		Paint ().apply {
			color = Color.argb ( 192, 0, 0, 0 )

			style = Paint.Style.STROKE
			strokeWidth = 2000f
		}
}
