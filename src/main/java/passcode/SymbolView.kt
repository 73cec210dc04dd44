/*
 * Draws one pass-code cell: a rounded rectangle, filled and outlined from its Style, with an
 * optional single character centered inside. The symbol setter re-measures the glyph and
 * invalidates, onLayout computes the rectangle inset by half the stroke, and onDraw uses both to
 * place the text.
 */
package passcode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

@SuppressLint("ViewConstructor", "RestrictedApi")
class SymbolView(
    context: Context,
    style: Style
) : View(context) {

    data class Style(
        @Dimension val width: Int,
        @Dimension val height: Int,
        @ColorInt val backgroundColor: Int,
        @ColorInt val borderColor: Int,
        @Dimension val borderWidth: Int,
        val borderCornerRadius: Float,
        @ColorInt val textColor: Int,
        @Dimension val textSize: Int,
        @FontRes val fontFamily: Int,
    )

    /**
     * Size requested in onMeasure; the parent's measure spec can still override it.
     */
    private val viewWidth: Int = style.width
    private val viewHeight: Int = style.height
    private val symbolTextSize: Int = style.textSize
    private val cornerRadius: Float = style.borderCornerRadius

    private val backgroundPaint: Paint = Paint().also {
        it.color = style.backgroundColor
        it.style = Paint.Style.FILL
    }
    private val borderPaint: Paint = Paint().also {
        it.isAntiAlias = true
        it.color = style.borderColor
        it.style = Paint.Style.STROKE
        it.strokeWidth = style.borderWidth.toFloat()
    }
    private val textPaint: Paint = Paint().also {
        it.isAntiAlias = true
        it.color = style.textColor
        it.textSize = symbolTextSize.toFloat()
        it.textAlign = Paint.Align.CENTER
        it.typeface = ResourcesCompat.getFont(context, style.fontFamily)
    }
    private val bounds: RectF = RectF()
    /**
     * Glyph bounds in pixels, used for vertical centering; (0, 0) while no symbol is set.
     */
    private var symbolSize: Size = measureSymbol(null)
    var symbol: Char? = null
        set(value) {
            field = value
            symbolSize = measureSymbol(value)
            invalidate()
        }

    /**
     * Measures the ink bounds of the character with the text paint, which can be smaller than its
     * advance width.
     */
    private fun measureSymbol(symbol: Char?): Size {
        return symbol?.let {
            val rect = Rect()
            textPaint.getTextBounds(it.toString(), 0, 1, rect)
            // This return exits measureSymbol itself, not just the let block.
            return Size(rect.width(), rect.height())
        } ?: Size(0, 0)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint)
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
        val str = symbol?.toString().orEmpty()
        // x is the rectangle's center because the paint is center-aligned; y is the baseline, half
        // the glyph height below center so the ink sits centered, plus half the stroke since
        // bounds start at that inset. For example, height 48 px, stroke 2 and glyph 20 give bounds
        // height 46 and baseline 23 + 10 + 1 = 34.
        canvas.drawText(
            str,
            bounds.width() / 2 + borderPaint.strokeWidth / 2,
            bounds.height() / 2 + symbolSize.height / 2 + borderPaint.strokeWidth / 2,
            textPaint
        )
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Strokes are centered on the path, so insetting by half the stroke keeps the whole border
        // inside the view; width 40 with stroke 2 gives bounds from 1 to 39.
        val d = borderPaint.strokeWidth / 2
        bounds.left = d
        bounds.top = d
        bounds.right = measuredWidth.toFloat() - d
        bounds.bottom = measuredHeight.toFloat() - d
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSizeAndState uses an EXACTLY spec as given, clamps the style size to an AT_MOST
        // limit, and keeps it unchanged when UNSPECIFIED.
        setMeasuredDimension(
            resolveSizeAndState(
                viewWidth,
                widthMeasureSpec,
                0
            ),
            resolveSizeAndState(
                viewHeight,
                heightMeasureSpec,
                0
            )
        )
    }

}
