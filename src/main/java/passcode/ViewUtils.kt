/*
 * Small View and Context extensions for reading a pass-code view's length, resolving theme colors,
 * showing or hiding the soft keyboard, and recoloring symbols.
 */
package passcode

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.bravirex.sdk_components.widget.PassCodeView

val PassCodeView.codeLength: Int
    get() = style.codeLength

// Falls back to black when the theme does not define the attribute
@ColorInt
fun Context.resolveThemeColor(@AttrRes attrRes: Int): Int {
    val typedValue = TypedValue()
    return theme.run {
        // Passing true follows attribute references to their final value before data is read.
        if (resolveAttribute(attrRes, typedValue, true)) typedValue.data else Color.BLACK
    }
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the keyboard of the window this view belongs to, identified by its window token.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun PassCodeView.setSymbolTextColor(@ColorInt value: Int) {
    // The style is rebuilt through copies and reassigned, so the change goes through the view's
    // style setter.
    val symbolStyle = style.symbolViewStyle.copy(textColor = value)
    this.style = style.copy(symbolViewStyle = symbolStyle)
}


fun PassCodeView.setSymbolBorderColor(@ColorInt value: Int) {
    val symbolStyle = style.symbolViewStyle.copy(borderColor = value)
    this.style = style.copy(symbolViewStyle = symbolStyle)
}
