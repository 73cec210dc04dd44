/*
 * ImageView helpers for tinted drawables, animated vector drawables that can loop, and Glide loads
 * into a supplied target. setAnimatedVector may register a restart callback, and
 * stopAndHideAnimation must clear that callback before stopping.
 */
package app.dalnerex

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.melvinia.beacon.ui.R
import androidx.appcompat.content.res.AppCompatResources
import imageoptions.ImageRequestOptions

internal fun ImageView.setTintedDrawable(drawableRes: Int, @ColorInt color: Int) {
    // When no drawable comes back, nothing is tinted or set.
    AppCompatResources.getDrawable(context, drawableRes)?.apply {
        applyColorFilter(color)
        setImageDrawable(this)
    }
}

internal fun ImageView.setAnimatedVector(@DrawableRes avdResId: Int, loopAnimation: Boolean) {
    // Returns null when the resource cannot be inflated as an animated vector.
    val drawable = AnimatedVectorDrawableCompat.create(context, avdResId)

    // Without loopAnimation the animation plays once; looping restarts it from the end callback.
    if (drawable != null && loopAnimation) {
        drawable.registerAnimationCallback(
            object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(finishedDrawable: Drawable?) {
                    // Restart the animation once it ends so that it loops
                    post {
                        drawable.start()
                    }
                }
            }
        )
    }

    // A null drawable is still set, which clears the current image.
    setImageDrawable(drawable)
    drawable?.start()
}

internal fun ImageView.stopAndHideAnimation(shouldHide: Boolean) {
    // Only animated vector drawables are stopped; hiding applies whatever the drawable is.
    val animation = drawable as? AnimatedVectorDrawableCompat

    if (animation != null) {
        // Detaching the drawable callback stops it requesting redraws from this view.
        animation.setCallback(null)
        // Stopping fires the end callback, so a looping callback is dropped first or it restarts.
        animation.clearAnimationCallbacks()
        animation.stop()
    }

    if (shouldHide) {
        // hide sets GONE, so the view also gives up its layout space.
        hide()
    }
}

internal fun ImageView.loadImageUrl(imageUrl: String, target: DrawableImageViewTarget) {
    // The image is delivered to the given target rather than to this view directly.
    Glide.with(context)
        .load(imageUrl)
        .placeholder(R.color.hs_beacon_white)
        .dontAnimate()
        .apply(ImageRequestOptions().build())
        .into(target)
}
