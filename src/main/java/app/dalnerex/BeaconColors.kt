/*
 * Extension functions that paint Android views with the two colours of a BeaconColors value:
 * backgroundColor fills surfaces, tints and edge glows, and foregroundColor colours text, icons
 * and indicators on top of them. Each function reads the colours once, when called, so views must
 * be painted again if the colours change.
 */
package app.dalnerex

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import colors.BeaconColors
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.ui.R

internal fun View.applyViewBackground(beaconColors: BeaconColors) {
    setBackgroundColor(beaconColors.backgroundColor)
}

internal fun ViewGroup.applyViewGroupBackground(beaconColors: BeaconColors) {
    setBackgroundColor(beaconColors.backgroundColor)
}

internal fun Button.applyButtonColors(beaconColors: BeaconColors) {
    // The enabled state comes first so that an enabled button takes the brand colours; every other
    // button falls through to the second entry and takes the fixed disabled resource colours.
    val backgroundStates = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_enabled)
    )
    val backgroundColors = intArrayOf(
        beaconColors.backgroundColor,
        ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg)
    )
    val foregroundColors = intArrayOf(
        beaconColors.foregroundColor,
        ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_text)
    )

    setTextColor(ColorStateList(backgroundStates, foregroundColors))
    setBackgroundTintList(ColorStateList(backgroundStates, backgroundColors))

    // The icon tint is one colour with no disabled variant, so an icon stays foregroundColor even
    // when the button is disabled.
    if (this is MaterialButton) {
        setIconTint(ColorStateList.valueOf(beaconColors.foregroundColor))
    }
}

internal fun ImageView.applyImageTint(
    beaconColors: BeaconColors,
    luminanceAware: Boolean = false
) {
    // When luminanceAware is true, the image is drawn in foregroundColor over its own background
    // drawable, which is filled with backgroundColor; otherwise only the image is tinted, using
    // backgroundColor.
    if (luminanceAware) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(beaconColors.foregroundColor))
        background.applyColorFilter(beaconColors.backgroundColor)
    } else {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(beaconColors.backgroundColor))
    }
}

internal fun ProgressBar.applyIndeterminateTint(beaconColors: BeaconColors) {
    indeterminateTintList = ColorStateList.valueOf(beaconColors.backgroundColor)
}

internal fun TextView.applyTextColor(beaconColors: BeaconColors) {
    setTextColor(beaconColors.foregroundColor)
}

internal fun RecyclerView.applyEdgeEffectColor(beaconColors: BeaconColors) {
    // The factory captures beaconColors, so each edge glow the list creates later, one per
    // direction, takes the background colour.
    edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
            val edgeEffect = EdgeEffect(view.context)
            edgeEffect.setColor(beaconColors.backgroundColor)
            return edgeEffect
        }
    }
}

internal fun TabLayout.applyTabColors(beaconColors: BeaconColors) {
    setSelectedTabIndicatorColor(beaconColors.foregroundColor)
    setBackgroundColor(beaconColors.backgroundColor)
    // Unselected tab text is the foreground colour at alpha 180 of 255, so 0xFF112233 becomes
    // 0xB4112233; the selected tab uses the full foreground colour.
    setTabTextColors(
        ColorUtils.setAlphaComponent(
            beaconColors.foregroundColor,
            180
        ),
        beaconColors.foregroundColor
    )
}

/**
 * This uses the same alpha of 180 as unselected tabs.
 */
internal fun TextView.applyHintColor(beaconColors: BeaconColors) {
    setTextColor(
        ColorUtils.setAlphaComponent(
            beaconColors.foregroundColor,
            180
        )
    )
}
