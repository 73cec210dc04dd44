/*
 * Extension on CameraX's CameraProvider that turns a requested lens constant into one it can bind,
 * checking the default selectors in order.
 */
package camera

import androidx.camera.core.CameraProvider
import androidx.camera.core.CameraSelector

// Prefers the camera for the requested lens and falls back to the other one; -1 when neither is available.
fun CameraProvider.selectLensFacing(desiredLens: Int): Int {
    // Each branch checks the matching default selector first, so asking for front on a device with
    // only a back camera yields LENS_FACING_BACK.
    return when (desiredLens) {
        CameraSelector.LENS_FACING_FRONT -> {
            when {
                hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) -> CameraSelector.LENS_FACING_FRONT
                hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) -> CameraSelector.LENS_FACING_BACK
                else -> -1
            }
        }
        CameraSelector.LENS_FACING_BACK -> {
            when {
                hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) -> CameraSelector.LENS_FACING_BACK
                hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) -> CameraSelector.LENS_FACING_FRONT
                else -> -1
            }
        }
        else -> {
            // Any input other than the two lens constants throws here rather than returning -1.
            throw IllegalStateException("Camera lens facing cannot have other value than 0 or 1")
        }
    }
}
