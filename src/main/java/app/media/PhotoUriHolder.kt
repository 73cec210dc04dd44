/*
 * Lets a screen share the photo target URI and its launcher.
 */
package app.media

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher

interface PhotoUriHolder {
    var photoUri: Uri
    val photoLauncher: ActivityResultLauncher<Uri>
}
