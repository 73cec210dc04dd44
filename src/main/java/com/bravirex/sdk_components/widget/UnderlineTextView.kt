/*
 * Keeps a text view's whole text underlined by wrapping it in a SpannableString with an
 * UnderlineSpan, both at construction and after each text change. Because setting text inside the
 * change listener fires the listener again, a flag stops that recursion.
 */
package com.bravirex.sdk_components.widget

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class UnderlineTextView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {
	/**
	 * True only while applyUnderline is replacing the text, so the listener call this triggers
	 * returns at once.
	 */
	private var applying = false
	/**
	 * Read only on the next apply, so setting it to false does not strip an underline already
	 * present.
	 */
	var underline = true

	init {
		addTextChangedListener(object: TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				if (applying) return
				applyUnderline()
			}
		})
		applyUnderline()
	}

	private fun applyUnderline() {
		if (applying) return
		if (underline) {
			applying = true
			val span = SpannableString(text)
			span.setSpan(UnderlineSpan(), 0, span.length, 0)
			text = span
			applying = false
		}
	}
}
