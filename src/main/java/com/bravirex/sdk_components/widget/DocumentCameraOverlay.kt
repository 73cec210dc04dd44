/*
 * Draws a camera guide overlay: a rounded rectangle from a lazily built rect and paint, then an
 * optional corner vector, then an optional preview drawable, with child views painted last. Sizes
 * come from a fixed base of 999 scaled by ratios, and from dp margins that are turned into pixels
 * on first use. The preview's bounds depend on the view width. They are set either when the image
 * is assigned to a view that is already laid out, or on each layout pass.
 */
package com.bravirex.sdk_components.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.media.AppUtils
import kotlin.math.roundToInt

class DocumentCameraOverlay @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
) : View(context!!, attrs) {

    internal val aspectRatio = 1.4166666f
    internal val defaultSize = 999f
    internal val margin by lazy { AppUtils.dpToPx(this.context, 24f) }
    internal val rectWidth by lazy { defaultSize.toInt() }
    private val cornerRadius by lazy { AppUtils.dpToPx(this.context, 12f).toFloat() }
    internal val rectHeight by lazy { (defaultSize * aspectRatio).toInt() }
    internal val marginTop by lazy { AppUtils.dpToPx(this.context, 28f).toFloat() }
    private val rect by lazy(DocumentCameraOverlayRectLambda(this))
    internal val heightRatio = 1.7352941f
    internal val documentPreviewImageWidth by lazy { (defaultSize * 0.55).toInt() }
    internal val documentPreviewImageHeight by lazy { defaultSize * heightRatio }
    /**
     * The preview's top edge sits half a margin above marginTop. With margin 48 px and marginTop
     * 56 px this gives 56 - 24.0 = 32.
     */
    private val documentPreviewImageMarginTop by lazy { (marginTop - margin / 2.0).toInt() }
    private val greenCornerVector: VectorDrawableCompat? by lazy(DocumentCameraOverlayBackgroundDrawableLambda(this))
    private val paint by lazy(DocumentCameraOverlayPaintLambda)
    var documentPreviewImage: Drawable? = null
        set(value) {
            field = value
            // Width is 0 before the first layout, so the bounds are left for onLayout to set.
            if (width != 0) {
                field?.setBounds(
                    margin * 2,
                    documentPreviewImageMarginTop,
                    width - margin * 2,
                    documentPreviewImageMarginTop + documentPreviewImageHeight.roundToInt()
                )
                invalidate()
            }
        }


    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        greenCornerVector.also {
            it?.draw(canvas)
        }
        documentPreviewImage?.draw(canvas)
        super.dispatchDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Left and right are inset by two margins, so the preview's width follows the view's
        // width. Its height is fixed: 999 × 1.7352941 ≈ 1733.56, which rounds to 1734 px.
        documentPreviewImage?.setBounds(
            margin * 2,
            documentPreviewImageMarginTop,
            width - margin * 2,
            documentPreviewImageMarginTop + documentPreviewImageHeight.roundToInt()
        )
    }
}
