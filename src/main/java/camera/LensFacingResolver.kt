package camera

import androidx.camera.video.Quality

/**
 * The preview aspect ratio for a recording quality: UHD, FHD and HD map to 1 (16:9) and SD to 0
 * (4:3); any other quality throws.
 */
fun Quality.toLensFacingIndex(): Int =
    when (this) {
        Quality.UHD, Quality.FHD, Quality.HD -> 1

        Quality.SD -> 0

        else -> throw UnsupportedOperationException()
    }
