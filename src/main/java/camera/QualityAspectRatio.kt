/*
 * Extends CameraX's Quality with one mapping; only the four listed constants are handled, so
 * Quality.HIGHEST, Quality.LOWEST or any other value reaches the else branch and throws.
 */
package camera

import androidx.camera.core.AspectRatio
import androidx.camera.video.Quality

/**
 * The preview aspect ratio for a recording quality: UHD, FHD and HD map to 1 (16:9) and SD to 0
 * (4:3); any other quality throws.
 */
fun Quality.toAspectRatio(): Int =
    when (this) {
        Quality.UHD, Quality.FHD, Quality.HD -> AspectRatio.RATIO_16_9

        Quality.SD -> AspectRatio.RATIO_4_3

        else -> throw UnsupportedOperationException()
    }
