/*
 * Turns a stream of text edits into two typing signals: true on the first edit, and false once
 * delayMs passes with no further edits. Each edit cancels the pending timer and starts a new one.
 * For example, with delayMs 1000 and edits at 0 and 600 ms, true is reported at 0 and false at
 * 1600.
 */
package app.dalnerex

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

internal class DebouncedTextWatcher(
    private val isTyping: (Boolean) -> Unit,
    delayMs: Long
) : TextWatcher {
    private var lastValue: Boolean = false
    private var pendingTimer: CountDownTimer? = null
    private val delayMs: Long

    inner class DebounceTimer(millisUntilFinished: Long) :
        CountDownTimer(millisUntilFinished, 1500L) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            updateTyping(false)
        }
    }

    init {
        this.delayMs = delayMs
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        updateTyping(true)
        pendingTimer?.cancel()
        pendingTimer = DebounceTimer(delayMs).start()
    }

    fun updateTyping(value: Boolean) {
        // Repeats of the same value are dropped, so the callback sees only changes.
        if (lastValue != value) {
            isTyping(value)
        }
        lastValue = value
    }
}
