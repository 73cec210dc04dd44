/*
 * Exercises PassCodeView in an activity using the SDK theme. One test checks the sizes and code
 * length of the default style, the other checks key input. The input test attaches the view and
 * runs the main looper for half a second. It then records every onCodeChanged call while it
 * presses keys.
 */
package com.bravirex.sdk_components.widget

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.KeyEvent
import com.bravirex.metamap_sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import passcode.SymbolView

@RunWith(RobolectricTestRunner::class)
class PassCodeViewTest {

    /**
     * The theme is applied so that the default style resolves its dimensions from it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(R.style.Theme_Metamap) }

    @Test
    fun defaultStyleReadsThePinnedDimens() {
        val view = PassCodeView(activity)
        val symbol = view.style.symbolViewStyle

        // The lines below read dimensions by raw id; this check fails first if the generated id of
        // mm_symbol_view_width has moved.
        assertEquals(0x7f06054a, R.dimen.mm_symbol_view_width)
        assertEquals(activity.resources.getDimensionPixelSize(0x7f06054a), symbol.width)
        // The width is 40dp scaled by the display density and truncated, so on a density of 1.0 it
        // is 40 pixels.
        assertEquals((40 * activity.resources.displayMetrics.density).toInt(), symbol.width)
        assertEquals(activity.resources.getDimensionPixelSize(0x7f06054b), view.style.symbolsSpacing)
        assertEquals(4, view.style.codeLength)
        // The view creates one SymbolView child per code position, four by default.
        assertEquals(4, (0 until view.childCount).count { view.getChildAt(it) is SymbolView })
    }

    @Test
    fun digitsFillTheCodeUpToItsLengthAndDeleteRemovesTheLast() {
        val view = PassCodeView(activity)
        activity.setContentView(view)
        // Runs the main-thread work due in the first 500 ms before any key is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val changes = mutableListOf<Pair<String, Boolean>>()
        view.onChangeListener = object : PassCodeView.OnChangeListener {
            override fun onCodeChanged(code: String, isComplete: Boolean) {
                changes += code to isComplete
            }
        }
        fun press(keyCode: Int) = view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

        // Five digits are pressed; the fifth meets a full code and is dropped, so four changes are
        // reported and only the last one is complete.
        listOf(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5)
            .forEach { press(it) }
        assertEquals("1234", view.enteredCode)
        assertEquals("1234" to true, changes.last())
        assertEquals(4, changes.size)

        // DEL is consumed, returning true, and reports the shortened code as incomplete.
        assertTrue(press(KeyEvent.KEYCODE_DEL))
        assertEquals("123" to false, changes.last())
        // A letter key is not consumed and changes nothing, so the third symbol still shows '3'.
        assertFalse(press(KeyEvent.KEYCODE_A))
        assertEquals('3', (0 until view.childCount).map { view.getChildAt(it) }
            .filterIsInstance<SymbolView>()[2].symbol)
    }
}
