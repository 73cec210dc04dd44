/*
 * Outcome of decoding an image: a bitmap, a failure, or nothing.
 */
package app.media

import android.graphics.Bitmap

sealed class DecodeResult {
    data class Success(val bitmap: Bitmap) : DecodeResult()
    object Failure : DecodeResult()
    object Empty : DecodeResult()
}
