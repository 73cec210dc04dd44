/*
 * Creates the border vector drawable for the Brazilian DL overlay and fits its bounds to that
 * overlay's framing rectangle, or gives null if it cannot be created.
 */
package com.bravirex.sdk_components.widget

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bravirex.metamap_sdk.R
import kotlin.math.roundToInt

internal class DocumentCameraOverlayBrazilianDlBackgroundDrawableLambda(
	private val brazilianDl : DocumentCameraOverlayBrazilianDL
) : () -> VectorDrawableCompat? {
	override fun invoke () : VectorDrawableCompat? = VectorDrawableCompat.create (
		brazilianDl.context.resources,
		R.drawable.metamap_ic_bg_br_dl_borders,
		null
	) ?.apply {
		// Left and right use the Int margin directly, while the Float marginTop is rounded before
		// rectHeight is added, so 40.6 gives a top of 41.
		setBounds (
			brazilianDl.margin,
			brazilianDl.marginTop.roundToInt (),
			brazilianDl.margin + brazilianDl.rectWidth,
			brazilianDl.marginTop.roundToInt () + brazilianDl.rectHeight
		)
	}
}
