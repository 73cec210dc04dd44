/*
 * Builds a new RequestOptions on each call, so one caller changing its copy does not touch
 * another's loads.
 */
package imageoptions

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/** The Glide options the module's avatar loads share: cached, circle-cropped. */
class ImageRequestOptions {
    fun build(): RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
}
