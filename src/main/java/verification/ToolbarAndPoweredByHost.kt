/*
 * Carries no state: the host calls both methods, and the implementing screen decides how the given
 * toolbar and view look.
 */
package verification

import android.view.View
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar

/**
 * A screen that takes over the activity's toolbar and "powered by" view: the activity hands both
 * over each time such a screen starts.
 */
interface ToolbarAndPoweredByHost {
    fun setupToolbar(metamapToolbar: MetamapToolbar)

    fun bindPoweredBy(poweredBy: View)
}
