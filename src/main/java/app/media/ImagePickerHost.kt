package app.media

import androidx.activity.result.ActivityResultLauncher

/**
 * Interface that must be implemented by any module using image picking functionality.
 */
interface ImagePickerHost {
    /**
     * The Activity Result API requires this launcher to be registered before the fragment is
     * started.
     */
    fun getImagePickerLauncher(): ActivityResultLauncher<String>
}
