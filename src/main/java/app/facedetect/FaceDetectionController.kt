/*
 * Builds a CameraX ImageAnalysis that hands each frame to a face detector processor on a
 * background coroutine. It also forwards a face-present callback to that processor.
 * createImageAnalysis must run before setFaceDetectionBody, because the callback goes only to the
 * processor that exists at that moment. stop releases the current processor.
 */
package app.facedetect

import android.app.Application
import androidx.camera.core.ImageAnalysis
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FaceDetectionController(private val application: Application) {
    private var processor: FaceDetectorProcessor? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    fun createImageAnalysis(): ImageAnalysis {
        // The old processor's callback receives false before it is replaced, so listeners do not
        // keep a stale face state.
        processor?.notifyFaceAbsent()
        processor = FaceDetectorProcessor()
        return ImageAnalysis.Builder().build().apply {
            // The analyzer runs on the main thread only to launch the coroutine. Detection itself
            // runs on Dispatchers.Default.
            setAnalyzer(ContextCompat.getMainExecutor(application)) { imageProxy ->
                scope.launch {
                    // processor is read when the coroutine runs, so the frame goes to whichever
                    // processor is current then.
                    processor?.processImageProxy(imageProxy)
                }
            }
        }
    }

    /**
     * Applies only to the current processor. A new one from createImageAnalysis starts with no
     * callback.
     */
    fun setFaceDetectionBody(faceDetectionBody: (Boolean) -> Unit) {
        processor?.setFaceDetectionBody(faceDetectionBody)
    }

    /**
     * Releases the processor but leaves the field set, so a later createImageAnalysis still calls
     * notifyFaceAbsent on it before replacing it.
     */
    fun stop() {
        processor?.release()
    }
}
