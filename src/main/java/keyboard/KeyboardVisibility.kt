/*
 * Installs an insets listener on the activity's decor view that reports only changes in keyboard
 * visibility, never repeats of the same state.
 */
package keyboard

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Tells when the soft keyboard shows or hides over an activity, from its window insets. */
object KeyboardVisibility {
    fun observe(activity: Activity, onChange: (visible: Boolean) -> Unit) {
        // Starts as hidden, so an early insets pass with the keyboard down reports nothing; each
        // observe call keeps its own flag.
        var last = false
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (visible != last) {
                last = visible
                onChange(visible)
            }
            // Hands the insets on to the view's default handling, so layout still applies them.
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }
}
