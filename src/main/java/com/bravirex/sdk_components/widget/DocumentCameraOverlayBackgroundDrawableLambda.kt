/*
 * Creates the overlay's background vector drawable and fits its bounds to the overlay's framing
 * rectangle, giving null when the drawable cannot be created.
 */
package com.bravirex.sdk_components.widget

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bravirex.metamap_sdk.R
import kotlin.math.roundToInt

internal class DocumentCameraOverlayBackgroundDrawableLambda(
	private val overlay : DocumentCameraOverlay
) : () -> VectorDrawableCompat? {
	override fun invoke () : VectorDrawableCompat? = VectorDrawableCompat.create (
		overlay.context.resources,
		R.drawable.metamap_bg_green_corner_large,
		null
	) ?.apply {
		// marginTop is a Float, so it is rounded before it is used for both the top and bottom
		// edges.
		setBounds (
			overlay.margin,
			overlay.marginTop.roundToInt (),
			overlay.margin + overlay.rectWidth,
			overlay.marginTop.roundToInt () + overlay.rectHeight
		)
	}
}
