/*
 * Prefetches an image URL through the held Context's prefetchImage extension.
 */
package prefetch

import android.content.Context
import app.media.prefetchImage

class DrawablePrefetchUtil(
    val context: Context,
) {
    suspend fun prefetchImage(url: String) {
        context.prefetchImage(url)
    }
}
