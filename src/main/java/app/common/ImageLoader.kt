/*
 * Wraps Glide requests for one ImageView. Each public load builds a request keyed by uri or url,
 * either as a still picture or as a GIF, and attaches a listener that calls onSuccess once the
 * resource is ready.
 */
package app.common

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Loads a picture or an animated GIF into [imageView] with Glide, calling back once it shows. */
class ImageLoader(private val imageView: ImageView) {

    fun loadFromUri(uri: Uri, onSuccess: () -> Unit) = into(Glide.with(imageView).load(uri), onSuccess)

    fun loadFromUrl(url: String, onSuccess: () -> Unit) = into(Glide.with(imageView).load(url), onSuccess)

    fun loadAnimatedFromUri(uri: Uri, onSuccess: () -> Unit) =
        intoGif(Glide.with(imageView).asGif().load(uri), onSuccess)

    fun loadAnimatedFromUrl(url: String, onSuccess: () -> Unit) =
        intoGif(Glide.with(imageView).asGif().load(url), onSuccess)

    private fun into(request: RequestBuilder<Drawable>, onSuccess: () -> Unit) {
        request.listener(listener(onSuccess)).into(imageView)
    }

    /**
     * This is generic over the resource type so that the GifDrawable request from asGif fits,
     * which the Drawable-only parameter of into would not accept.
     */
    private fun <T : Any> intoGif(request: RequestBuilder<T>, onSuccess: () -> Unit) {
        request.listener(listener(onSuccess)).into(imageView)
    }

    /**
     * Both callbacks return false, so Glide still places the resource or the error drawable in the
     * view itself. On failure onSuccess is never called.
     */
    private fun <T : Any> listener(onSuccess: () -> Unit) = object : RequestListener<T> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean) = false

        override fun onResourceReady(resource: T, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            onSuccess()
            return false
        }
    }
}
