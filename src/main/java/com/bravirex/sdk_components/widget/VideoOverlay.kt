package com.bravirex.sdk_components.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.media.AppUtils
import kotlin.math.min

class VideoOverlay ( context : Context, attrs : AttributeSet? ) : View ( context, attrs ) {
	private val paint = Paint ().apply {
		color = Color.argb ( 160, 35, 41, 57 )

		style = Paint.Style.STROKE
		strokeWidth = 2000f
	}

	val cx by lazy { width / 2f }
	/**
	 * The centre sits above the middle at two fifths of the height: a 1000 px tall view gives cy
	 * 400.
	 */
	val cy by lazy { height * 2f / 5f }
	// Half the stroke width is added so the wide stroke only covers the area outside the circle
	val radius by lazy { min ( cx, cy ) - AppUtils.dpToPx ( context, 48f ) + 1000f }

	override fun dispatchDraw ( canvas : Canvas ) {
		// Drawn before super so child views paint over the tint.
		canvas.drawCircle ( cx, cy, radius, paint )

		super.dispatchDraw ( canvas )
	}
}
