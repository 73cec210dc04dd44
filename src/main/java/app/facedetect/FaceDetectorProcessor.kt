/*
 * Throttles camera frames and reports on the main dispatcher whether a face is present, calling
 * the callback only when that answer changes. processImageProxy closes the frame before it
 * returns, skips frames that come within 300 ms of the last analysed one, converts the others to a
 * bitmap and searches for at most one face. If a frame fails to convert, the next call made while
 * no face is reported sends true without any analysis. release stops all later analysis and drops
 * the callback.
 */
package app.facedetect

import android.media.FaceDetector
import androidx.camera.core.ImageProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.DecodeResult
import app.media.imageToBitmap

class FaceDetectorProcessor {
    private var faceDetectionBody: ((Boolean) -> Unit)? = null

    /**
     * Set when conversion fails and never cleared.
     */
    private var unsupportedFormat = false
    /**
     * Last value sent to the callback; new results are compared with it so repeats are not sent.
     */
    private var faceDetected: Boolean = false
    private var stopped = false
    /**
     * Starts at construction time, so frames in the first 300 ms are skipped.
     */
    private var lastProcessTime = System.currentTimeMillis()

    fun setFaceDetectionBody(faceDetectionBody: (Boolean) -> Unit) {
        this.faceDetectionBody = faceDetectionBody
    }

    suspend fun processImageProxy(image: ImageProxy) {
        // After a frame that could not be converted, a face is reported once
        if (unsupportedFormat && !faceDetected) {
            faceDetected = true
            image.close()
            withContext(Dispatchers.Main) {
                faceDetectionBody?.invoke(true)
            }
            return
        }
        if (stopped) return image.close()
        // If the last analysis was at 1000 ms, a frame at 1250 ms is skipped and one at 1300 ms is
        // analysed.
        if (System.currentTimeMillis() - lastProcessTime < 300) {
            image.close()
            return
        }

        val img = image.image ?: return image.close()

        img.imageToBitmap(image.imageInfo.rotationDegrees).let {
            when (it) {
                is DecodeResult.Success -> {
                    val bitmap = it.bitmap
                    val fd = FaceDetector(bitmap.width, bitmap.height, 1)
                    val faces = arrayOfNulls<FaceDetector.Face>(1)
                    fd.findFaces(bitmap, faces)

                    val conf = faces.firstOrNull()?.confidence() ?: 0f
                    // Updated only after a successful conversion, so frames that fail to convert
                    // do not start the 300 ms wait.
                    lastProcessTime = System.currentTimeMillis()

                    // A confidence of 0.25 counts as no face, and 0.31 counts as a face.
                    val faceDetected = conf > 0.3f
                    if (this.faceDetected != faceDetected) {
                        this.faceDetected = faceDetected
                        withContext(Dispatchers.Main) {
                            faceDetectionBody?.invoke(faceDetected)
                        }
                    }

                }
                else -> {
                    unsupportedFormat = true
                }
            }
        }

        image.close()
    }

    fun notifyFaceAbsent() {
        // Runs on the caller's thread and leaves faceDetected unchanged.
        faceDetectionBody?.invoke(false)
    }

    fun release() {
        stopped = true
        faceDetectionBody = null
    }
}
