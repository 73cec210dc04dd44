/*
 * Draws a camera guide overlay with the same layout as the generic overlay but its own ratio,
 * rect, paint and corner vector. A rounded rectangle is drawn first, then the optional corner
 * vector and preview drawable, and child views come last. Pixel sizes are computed lazily from the
 * view's context on first access. The preview drawable's horizontal bounds follow the current
 * width. They are refreshed when the image is set after layout, and again on every onLayout call.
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

class DocumentCameraOverlayBrazilianDL @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
) : View(context!!, attrs) {

    internal val aspectRatio = 1.2570533f
    internal val defaultSize = 999f
    internal val margin by lazy { AppUtils.dpToPx(this.context, 24f) }
    internal val rectWidth by lazy { defaultSize.toInt() }
    private val cornerRadius by lazy { AppUtils.dpToPx(this.context, 12f).toFloat() }
    internal val rectHeight by lazy { (defaultSize * aspectRatio).toInt() }
    internal val marginTop by lazy { AppUtils.dpToPx(this.context, 28f).toFloat() }
    private val rect by lazy(DocumentCameraOverlayBrazilianDlRectLambda(this))
    internal var heightRatio = 1.2570533f
    internal val documentPreviewImageWidth by lazy { (defaultSize * 0.55).toInt() }
    /**
     * 999 × 1.2570533 ≈ 1255.80, which rounds to a preview height of 1256 px in the bounds.
     */
    internal val documentPreviewImageHeight by lazy { defaultSize * heightRatio }
    private val documentPreviewImageMarginTop by lazy { (marginTop - margin / 2.0).toInt() }
    private val brDrivingLicenceCornerVector: VectorDrawableCompat? by lazy(DocumentCameraOverlayBrazilianDlBackgroundDrawableLambda(this))
    private val paint by lazy(DocumentCameraOverlayBrazilianDlPaintLambda)

    var documentPreviewImage: Drawable? = null
        set(value) {
            field = value
            // Before the first layout the width is 0, and onLayout supplies the bounds later.
            // Invalidating is needed only once the view can draw.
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

    /**
     * Order sets the stacking: the rectangle is at the bottom, then the corner vector and the
     * preview image, and any children draw over all of them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        brDrivingLicenceCornerVector?.draw(canvas)
        documentPreviewImage?.draw(canvas)
        super.dispatchDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        documentPreviewImage?.setBounds(
            margin * 2,
            documentPreviewImageMarginTop,
            width - margin * 2,
            documentPreviewImageMarginTop + documentPreviewImageHeight.roundToInt()
        )
    }
}
