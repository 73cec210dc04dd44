/*
 * Groups four resolved colour ints for the chat UI. from reads them through ContextCompat against
 * the given context's resources. Background and header come from one brand resource, and
 * foreground and icon from one white resource.
 */
package colors

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.melvinia.beacon.ui.R

/** The chat's theme colours: brand background and the text on it, the header and its icons. */
class BeaconColors(
    @ColorInt val backgroundColor: Int,
    @ColorInt val foregroundColor: Int,
    @ColorInt val headerColor: Int,
    @ColorInt val iconColor: Int
) {
    companion object {
        /**
         * Values are resolved at call time and not refreshed, so a different context needs a new
         * call.
         */
        fun from(context: Context) = BeaconColors(
            backgroundColor = ContextCompat.getColor(context, R.color.hs_beacon_brand),
            foregroundColor = ContextCompat.getColor(context, R.color.hs_beacon_white),
            headerColor = ContextCompat.getColor(context, R.color.hs_beacon_brand),
            iconColor = ContextCompat.getColor(context, R.color.hs_beacon_white)
        )
    }
}
