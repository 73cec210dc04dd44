/*
 * Builds PassCodeView styles: a default one from dimension resources and theme colors, and one
 * that overlays XML attribute values on that default. getStyleFromAttributes calls getDefaultStyle
 * first, so every attribute the XML omits falls back to the cached default values.
 */
package passcode

import android.content.Context
import android.util.AttributeSet
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.widget.PassCodeView

internal object PassCodeStyleProvider {
    /**
     * Filled on the first getDefaultStyle call and kept for the object's lifetime, so later calls
     * reuse the values resolved from the first context's resources and theme, even when another
     * context has a different theme.
     */
    private var cachedStyle: PassCodeView.Style? = null

    /**
     * Theme colors go through resolveThemeColor, which yields black for attributes the theme
     * lacks, and the code length is fixed at four.
     */
    fun getDefaultStyle(context: Context): PassCodeView.Style {
        if (cachedStyle == null) {
            val res = context.resources
            cachedStyle = PassCodeView.Style(
                symbolViewStyle = SymbolView.Style(
                    width = res.getDimensionPixelSize(R.dimen.mm_symbol_view_width),
                    height = res.getDimensionPixelSize(R.dimen.mm_symbol_view_height),
                    backgroundColor = context.resolveThemeColor(android.R.attr.windowBackground),
                    borderColor = context.resolveThemeColor(R.attr.colorPrimary),
                    borderWidth = res.getDimensionPixelSize(R.dimen.mm_symbol_view_stroke_width),
                    borderCornerRadius = res.getDimension(R.dimen.mm_symbol_view_corner_radius),
                    textColor = context.resolveThemeColor(R.attr.colorAccent),
                    textSize = res.getDimensionPixelSize(R.dimen.mm_symbol_view_text_size),
                    fontFamily = R.font.lato_regular
                ),
                codeLength = 4,
                symbolsSpacing = res.getDimensionPixelSize(R.dimen.mm_symbols_spacing)
            )
        }
        return cachedStyle!!
    }

    fun getStyleFromAttributes(attrs: AttributeSet, context: Context): PassCodeView.Style {
        val baseStyle = getDefaultStyle(context)
        val baseSymbolViewStyle = baseStyle.symbolViewStyle
        // Each lookup below takes the matching value of the cached default as its fallback, so
        // only attributes actually present change the result.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.PassCodeView, 0, 0)
        val width = a.getDimensionPixelSize(
            R.styleable.PassCodeView_symbol_width,
            baseSymbolViewStyle.width
        )
        val height = a.getDimensionPixelSize(
            R.styleable.PassCodeView_symbol_height,
            baseSymbolViewStyle.height
        )
        val backgroundColor = a.getColor(
            R.styleable.PassCodeView_symbol_background_color,
            baseSymbolViewStyle.backgroundColor
        )
        val borderColor = a.getColor(
            R.styleable.PassCodeView_symbol_border_color,
            baseSymbolViewStyle.borderColor
        )
        val borderWidth = a.getDimensionPixelSize(
            R.styleable.PassCodeView_symbol_border_width,
            baseSymbolViewStyle.borderWidth
        )
        val textColor = a.getColor(
            R.styleable.PassCodeView_symbol_text_color,
            baseSymbolViewStyle.textColor
        )
        val textSize = a.getDimensionPixelSize(
            R.styleable.PassCodeView_symbol_text_size,
            baseSymbolViewStyle.textSize
        )
        // The font is read as a resource id, so an unset attribute keeps the default font
        // resource.
        val fontFamily = a.getResourceId(
            R.styleable.PassCodeView_symbol_font_family, baseSymbolViewStyle.fontFamily
        )
        val borderCornerRadius = a.getDimension(
            R.styleable.PassCodeView_symbol_border_corner_radius,
            baseSymbolViewStyle.borderCornerRadius
        )
        // An integer attribute overrides the length; for example pass_code_length set to 6
        // replaces the default 4.
        val codeLength = a.getInt(
            R.styleable.PassCodeView_pass_code_length,
            baseStyle.codeLength
        )
        val symbolsSpacing = a.getDimensionPixelSize(
            R.styleable.PassCodeView_symbols_spacing,
            baseStyle.symbolsSpacing
        )
        // The TypedArray is recycled only after the last read, and nothing is read from it
        // afterwards.
        a.recycle()

        return PassCodeView.Style(
            symbolViewStyle = SymbolView.Style(
                width = width,
                height = height,
                backgroundColor = backgroundColor,
                borderColor = borderColor,
                borderWidth = borderWidth,
                borderCornerRadius = borderCornerRadius,
                textColor = textColor,
                textSize = textSize,
                fontFamily = fontFamily
            ),
            codeLength = codeLength,
            symbolsSpacing = symbolsSpacing
        )
    }
}
