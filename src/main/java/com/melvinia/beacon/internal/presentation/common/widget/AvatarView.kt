/*
 * Stacks an initials label under an image in a FrameLayout. renderAvatarOrInitials always sets the
 * initials first. It shows the image and starts loading it only for a non-empty URL.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import agentmodel.initialsOf
import app.common.ImageLoader
import app.dalnerex.hide
import app.dalnerex.show
import com.melvinia.beacon.ui.R

/** A round avatar: the person's picture when there is one, else their initials. */
class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val initials = TextView(context).apply {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.hs_beacon_avatar_bg)
        setTextColor(Color.WHITE)
    }

    init {
        addView(initials, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the initials, the image draws on top of them; it starts hidden.
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        image.hide()
    }

    /** The initials shown, for a reader of the screen. */
    val shownInitials: CharSequence get() = initials.text

    fun renderAvatarOrInitials(imageUrl: String?, authorName: String?) {
        // Falls back to the whole name when initialsOf gives nothing, and to an empty label for a
        // null name.
        renderInitials(initialsOf(authorName).ifEmpty { authorName.orEmpty() })
        if (!imageUrl.isNullOrEmpty()) {
            image.show()
            ImageLoader(image).loadFromUrl(imageUrl) {}
        }
    }

    /**
     * Hides the image, so a reused view that showed a picture now shows only these initials.
     */
    fun renderInitials(initials: String) {
        image.hide()
        this.initials.text = initials
    }
}
