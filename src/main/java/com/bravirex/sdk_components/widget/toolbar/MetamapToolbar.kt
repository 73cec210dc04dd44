/*
 * Toolbar that inflates its own layout and exposes setters for the back, close and language
 * buttons and the brand logo. setTheme picks the built-in logo, background colour and visibility
 * for a theme. When the host is an Activity, it also sets the status bar colour and icon contrast.
 * setLogo turns off the built-in logo, so a URL image survives later setTheme calls; calling it
 * after setTheme replaces the logo already shown.
 */
package com.bravirex.sdk_components.widget.toolbar

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import coil.load
import com.bravirex.metamap_sdk.R
import app.media.loadImageResource

class MetamapToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Looked up lazily, so these views resolve only after the init block has inflated the layout
     * into this frame.
     */
    private val icon: ImageView by lazy { findViewById(R.id.ivBrandLogo) }
    private val languageIcon by lazy { findViewById<ImageView>(R.id.ivLanguage) }
    private val closeImage by lazy { findViewById<ImageView>(R.id.ivClose) }
    private val backImage by lazy { findViewById<ImageView>(R.id.ivBack) }

    private var theme = Theme.UNDEFINED
    /**
     * Cleared by setLogo; while it is true, setTheme loads the built-in logo that matches the
     * theme.
     */
    private var useDefaultLogo = true

    init {
        LayoutInflater.from(context).inflate(R.layout.metamap_widget_metamap_toolbar, this, true)
    }

    fun setTheme(theme: Theme) {
        this.theme = theme

        if (useDefaultLogo) {
            // Only LIGHT gets the dark-text logo; every other theme, including UNDEFINED and NONE,
            // gets the light-text one.
            val iconId = if (theme == Theme.LIGHT) {
                R.drawable.metamap_logo_dark_text_vector
            } else {
                R.drawable.metamap_logo_light_text_vector
            }
            icon.loadImageResource(iconId)
        }

        val colorId = when (theme) {
            Theme.DARK -> R.color.metamap_background_color_dark
            Theme.VL -> R.color.metamap_primary_text
            else -> R.color.metamap_background_color_light
        }
        setBackgroundColor(ContextCompat.getColor(context, colorId))

        // Only NONE hides the toolbar; UNDEFINED stays visible with the light background.
        visibility = if (theme != Theme.NONE) View.VISIBLE else View.GONE

        (context as? Activity)?.let { activity ->
            val window = activity.window ?: return@let
            // Reached only when the context is an Activity with a non-null window; other contexts
            // skip status bar styling.
            val decorView = window.decorView
            val insetsController = WindowInsetsControllerCompat(window, decorView)

            // Unlike the toolbar background, VL and UNDEFINED both get the dark status bar colour
            // here.
            val statusBarColorId = if (theme == Theme.LIGHT) {
                R.color.metamap_background_color_light
            } else {
                R.color.metamap_background_color_dark
            }
            window.statusBarColor = ContextCompat.getColor(context, statusBarColorId)

            // True asks for dark status bar icons, which matches the light status bar colour
            // chosen only for LIGHT.
            insetsController.isAppearanceLightStatusBars = theme == Theme.LIGHT
        }
    }

    fun setOnBackClickListener(body: () -> Unit) {
        backImage.setOnClickListener { body() }
    }

    fun setOnCloseClickListener(body: () -> Unit) {
        closeImage.setOnClickListener { body() }
    }

    fun setOnLanguageClickListener(body: () -> Unit) {
        languageIcon.setOnClickListener { body() }
    }

    fun setBackImageVisible(visible: Boolean) {
        backImage.isVisible = visible
    }

    fun setChooseLanguageVisible(visible: Boolean) {
        languageIcon.isVisible = visible
    }

    fun setCloseImageVisible(visible: Boolean) {
        closeImage.isVisible = visible
    }

    fun setLogo(url: String) {
        // Set before loading, so later setTheme calls leave the loaded image in place.
        useDefaultLogo = false
        icon.load(url)
    }

    enum class Theme { UNDEFINED, NONE, LIGHT, DARK, VL }
}
