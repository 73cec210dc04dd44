/*
 * Helpers for fragments that pick images from the gallery or the camera. copyContentToCache runs
 * on the IO dispatcher, reads the picked content fully into memory and writes it to a new file in
 * the app data directory, named from the current time in milliseconds and the MIME extension.
 * launchImagePicker starts the host's launcher for any image type. launchCamera stores a fresh
 * photoUri before launching photoLauncher, and does nothing when the fragment has no context.
 */
package app.media

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Copies the content behind [uri] into a temporary file in the app data directory.
 * Returns null if the content can't be opened or copied.
 */
suspend fun <T> T.copyContentToCache(uri: Uri): File? where T : Fragment, T : ImagePickerHost = withContext(Dispatchers.IO) {
    try {
        requireContext().run {
            contentResolver.openInputStream(uri)?.use {
                val mimeType = contentResolver.getType(uri)
                val mimeTypeMap = MimeTypeMap.getSingleton()
                val extension = mimeTypeMap.getExtensionFromMimeType(mimeType)
                AppFileManager.getMetaMapDir(this@run).run {
                    val imageFile = File(path + '/' + System.currentTimeMillis() + FILE_TEMP_NAME + '.' + extension)
                    imageFile.writeBytes(it.readBytes())
                    imageFile
                }
            }
        }
    } catch (e: Exception) {
        // Any exception, including requireContext on a detached fragment, yields null, the same
        // result as a stream that could not be opened.
        null
    }
}

private const val FILE_TEMP_NAME = "_temp_image"

fun <T> T.launchImagePicker() where T : Fragment, T : ImagePickerHost {
    getImagePickerLauncher().launch("image/*")
}

fun <T> T.launchCamera() where T : Fragment, T : PhotoUriHolder {
    context?.let { ctx ->
        photoUri = ctx.createTempUri()
        photoLauncher.launch(photoUri)
    }
}
