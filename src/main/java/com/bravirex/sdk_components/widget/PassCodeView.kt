/*
 * Numeric passcode entry built as a horizontal row of SymbolView children separated by Space
 * views, one symbol for each position up to codeLength. Key events arrive through a key listener
 * attached in onAttachedToWindow and edit enteredCode. The setter for enteredCode checks the
 * length, notifies the change listener with a completeness flag and writes the characters into the
 * symbol views. Changing style removes all children, and the sync that follows rebuilds them with
 * the new spacing and symbol style.
 */
package com.bravirex.sdk_components.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.LinearLayout
import android.widget.Space
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import passcode.PassCodeStyleProvider
import passcode.SymbolView
import passcode.codeLength
import passcode.hideKeyboard
import passcode.setSymbolBorderColor
import passcode.setSymbolTextColor
import passcode.showKeyboard

class PassCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnChangeListener {
        fun onCodeChanged(code: String, isComplete: Boolean)
    }

    data class Style(
        val codeLength: Int,
        val symbolsSpacing: Int,
        val symbolViewStyle: SymbolView.Style
    )

    var onChangeListener: OnChangeListener? = null

    fun setOnChangeListener(listener: (code: String, isComplete: Boolean) -> Unit) {
        onChangeListener = object : OnChangeListener {
            override fun onCodeChanged(code: String, isComplete: Boolean) = listener(code, isComplete)
        }
    }
    var enteredCode: String = ""
        set(value) {
            // A longer value throws IllegalArgumentException. The listener runs before the views
            // update, on every assignment, even one that leaves the value unchanged.
            require(value.length <= codeLength) { "enteredCode=$value is longer than $codeLength" }

            field = value

            onChangeListener?.onCodeChanged(value, value.length == codeLength)

            updateSymbolViews()
        }

    var style: Style = PassCodeStyleProvider.getDefaultStyle(context)
        set(value) {
            if (field == value) return
            field = value
            removeAllViews()
            updateSymbolViews()
        }

    init {
        orientation = HORIZONTAL
        isFocusable = true
        isFocusableInTouchMode = true
        style = attrs?.let { PassCodeStyleProvider.getStyleFromAttributes(it, context) }
            ?: PassCodeStyleProvider.getDefaultStyle(context)
        updateSymbolViews()

        // In the layout editor the code is filled with zeros one character at a time, so each step
        // runs the setter and the listener.
        if (isInEditMode) {
            for (i in 0 until codeLength) {
                enteredCode += "0"
            }
        }
    }

    private fun appendSymbol(symbol: Char) {
        if (enteredCode.length == codeLength) return

        enteredCode += symbol
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        setOnKeyListener { _, keyCode, event -> handleKeyDown(keyCode, event) }

        // Focus and the keyboard are requested 500 ms after each attach, not at once.
        postDelayed({
            requestFocus()
            showKeyboard()
        }, 500)
    }

    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    /**
     * Reporting itself as a text editor, with a numeric IME and a BaseInputConnection whose
     * full-editor flag is false, lets the keyboard open for this view and deliver key events to
     * the key listener.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE

        return BaseInputConnection(this, false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (requestFocus()) {
                showKeyboard()
            }
        }
        return super.onTouchEvent(event)
    }

    private fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_DOWN is handled. Up events and unlisted keys return false, so they pass on
        // to default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return false

        when {
            isDigitKey(event) -> {
                // getNumber maps the key code to its digit character. appendSymbol drops the digit
                // when the code is already full.
                appendSymbol(event.keyCharacterMap.getNumber(keyCode))
            }
            event.keyCode == KeyEvent.KEYCODE_DEL -> {
                deleteLastSymbol()
            }
            event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                hideKeyboard()
            }
            else -> {
                return false
            }
        }

        return true
    }

    private fun isDigitKey(keyEvent: KeyEvent): Boolean {
        return keyEvent.keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9
    }


    private fun deleteLastSymbol() {
        if (enteredCode.isEmpty()) return
        enteredCode = enteredCode.substring(0, enteredCode.length - 1)
    }

    private fun getSymbolSubviews(): Sequence<SymbolView> {
        return children.filterIsInstance<SymbolView>()
    }


    private fun rebuildSymbolViews() {
        removeAllViews()

        if (codeLength <= 0) return

        // For codeLength 4 this adds four SymbolViews and three Spaces, seven children in all,
        // with no Space after the last symbol.
        for (i in 0 until codeLength) {
            addView(SymbolView(context, style.symbolViewStyle))
            if (i < codeLength - 1) {
                addView(Space(context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(style.symbolsSpacing, 0)
                })
            }
        }
    }

    private fun updateSymbolViews() {
        val symbolViewCount = getSymbolSubviews().count()
        if (codeLength != symbolViewCount) rebuildSymbolViews()

        // The symbols already shown are joined, skipping empty positions, and compared with
        // enteredCode, so an unchanged code writes nothing.
        val areOldSymbolsTheSame =
            enteredCode == getSymbolSubviews().map { it.symbol }.filterNotNull().joinToString("")

        if (!areOldSymbolsTheSame) {
            // Positions past the end of the code get null from getOrNull. With codeLength 4 and
            // code "12" the views show '1', '2', empty, empty.
            getSymbolSubviews().forEachIndexed { index, symbolView ->
                symbolView.symbol = enteredCode.getOrNull(index)
            }
        }
    }

    fun setSymbolColorRes(@ColorRes colorRes: Int) {
        val finalColor = ContextCompat.getColor(context, colorRes)
        setSymbolTextColor(finalColor)
        setSymbolBorderColor(finalColor)
    }

    fun clearEnteredCode() {
        // This goes through the setter, so the listener receives the empty code and the views are
        // cleared.
        enteredCode = ""
    }

    companion object
}
