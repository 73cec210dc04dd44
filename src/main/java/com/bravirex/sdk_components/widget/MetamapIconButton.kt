/*
 * A Material button with a fixed corner radius that can be marked primary through the isPrimary
 * XML attribute. A primary button takes its colors from an injected Config and falls back to
 * resource colors. On every enabled change it switches between a grey disabled look with a white
 * icon and the tint recorded at construction, then reapplies the primary colors.
 */
package com.bravirex.sdk_components.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import app.koin.KoinComponentHost
import org.koin.core.component.inject

class MetamapIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr),
    KoinComponentHost {

    private val config: Config by inject()
    private var primary = false
    private var enabledTint: ColorStateList? = null

    init {
        cornerRadius = resources.getDimension(R.dimen._8sdp).toInt()
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MetamapIconButton)
            // The attribute defaults to false, and a button built without attrs never reads it, so
            // that button stays non-primary.
            primary = typedArray.getBoolean(R.styleable.MetamapIconButton_isPrimary, false)
            applyPrimaryStyle()
            typedArray.recycle()
        }
        // This runs for every button, so a button created disabled gets the grey tint even when it
        // is not primary. The tint it had is the one enabling gives back.
        enabledTint = backgroundTintList
        setUpEnabledState(isEnabled)
    }

    private fun applyPrimaryStyle() {
        if (primary) {
            val primaryColor = config?.primaryColor ?: ContextCompat.getColor(context, R.color.metamap_color_accent)
            val textColor = config?.primaryTextColor ?: ContextCompat.getColor(context, R.color.metamap_primary_text_inverse)

            backgroundTintList = ColorStateList.valueOf(primaryColor)

            setTextColor(textColor)
        }
    }

    private fun setUpEnabledState(isEnabled: Boolean) {
        if (isEnabled) {
            // Clearing iconTint and restoring the saved tint undoes the disabled look.
            // applyPrimaryStyle then overrides the tint again for primary buttons.
            iconTint = null
            backgroundTintList = enabledTint
            applyPrimaryStyle()
        } else {
            backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.metamap_color_disabled))
            iconTint = ColorStateList.valueOf(Color.WHITE)
            // Alpha is reset to fully opaque, so the disabled look comes from the grey tint and
            // not from transparency.
            alpha = 1.0f
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setUpEnabledState(enabled)
    }
}
