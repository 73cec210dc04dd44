/*
 * Kotlin-style helpers around EditText listeners and cursor placement: text watchers built from
 * optional lambdas, focus and IME action callbacks, a debounced typing signal, and setting text
 * with the cursor at the end. The set-style helpers replace any earlier listener of their kind.
 * The text watcher helpers add to the watchers already present.
 */
package app.dalnerex

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import passcode.showKeyboard

fun EditText.moveCursorToEnd() {
    // Uses the current text length, so the cursor lands after the last character; on empty text
    // the position is 0.
    setSelection(text.length)
}

fun EditText.moveCursorToStart() {
    setSelection(0)
}

/**
 * Add a text watcher that runs [action] after the text has changed
 * @param action is the method to run.
 * @return the added text watcher
 */
fun EditText.addAfterTextChangedListener(
    action: (editable: Editable) -> Unit
): TextWatcher {
    // Only afterTextChanged is set; the returned watcher can later be passed to
    // removeTextChangedListener.
    return addTextChangedListener(
        beforeTextChanged = null,
        onTextChanged = null,
        afterTextChanged = action
    )
}

/**
 * Add a text watcher that forwards each callback to the given method, if any
 * @return the added text watcher
 */
fun EditText.addTextChangedListener(
    beforeTextChanged: ((text: CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null,
    onTextChanged: ((text: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null,
    afterTextChanged: ((editable: Editable) -> Unit)? = null
): TextWatcher {
    // Null callbacks are skipped, so callers pass only the ones they need.
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeTextChanged?.invoke(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onTextChanged?.invoke(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            afterTextChanged?.invoke(s)
        }
    }
    // Every call adds a new watcher, so calling this twice runs each callback twice until one
    // watcher is removed.
    addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * Execute a method whenever the focus is changed
 * @param runAction is the method to run
 */
fun EditText.setFocusChangeListener(runAction: (isFocused: Boolean) -> Unit) {
    // The view argument is dropped; only the new focus state is passed on.
    setOnFocusChangeListener { _, isFocused -> runAction.invoke(isFocused) }
}

/**
 * Execute a method when the IME Action is pressed
 *
 * @param imeAction is the IME Action to expect
 * @param enterKeyTriggers adds an extra condition, executing for the `enter` key (useful for multiline edittexts)
 * @param runAction is the method to run
 */
fun EditText.setEditorActionListener(
    imeAction: Int = EditorInfo.IME_ACTION_DONE,
    enterKeyTriggers: Boolean = false,
    runAction: () -> Unit
) {
    // Returning true marks the action handled so the default handling does not run; false leaves
    // it to the system.
    setOnEditorActionListener { _, actionId, event ->
        // Check for the requested IME Action or the traditional Enter key press
        if (actionId == imeAction || (enterKeyTriggers && actionId == EditorInfo.IME_NULL && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            runAction()
            true
        } else {
            false
        }
    }
}

/**
 * Request focus on the EditText and show the keyboard
 */
fun EditText.focusAndShowKeyboard() {
    // Focus is requested first so the keyboard opens for this field.
    requestFocus()
    showKeyboard()
}

/**
 * Add a debounced [isTyping] text watcher to identify if the user is writing text lively
 */
fun EditText.addDebouncedTextListener(debounceMs: Long, isTyping: (Boolean) -> Unit) {
    // Reports true on an edit and false once debounceMs passes with no further edit.
    addTextChangedListener(DebouncedTextWatcher(isTyping, debounceMs))
}

fun EditText.setTextAndMoveCursor(text: String) {
    // setText resets the selection, so the cursor is placed afterwards.
    setText(text)
    // Move cursor
    setSelection(text.length)
}
