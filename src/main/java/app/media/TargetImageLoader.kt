/*
 * Coil target that shows only successful loads in the ImageView and ignores start and error
 * drawables.
 */
package app.media

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.Target

class TargetImageLoader(
    private val imageView: ImageView
) : Target {
    override fun onStart(placeholder: Drawable?) {
    }

    override fun onError(error: Drawable?) {
    }

    override fun onSuccess(result: Drawable) {
        imageView.setImageDrawable(result)
    }
}
