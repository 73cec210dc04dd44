/*
 * Stands in for a decoder Robolectric's legacy graphics lacks from SDK 31: ImageDecoder's
 * nCreate from a file descriptor with a length, which ImageView.setImageURI reaches for a file
 * (the selfie preview and upload screens show the photo that way). It hands the file's bytes to
 * Robolectric's own stream decoder; every other decoder call stays Robolectric's.
 */
package stubs

import android.graphics.ImageDecoder
import android.os.Build
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.shadows.ShadowNativeImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream

@Implements(
    value = ImageDecoder::class,
    isInAndroidSdk = false,
    minSdk = Build.VERSION_CODES.P,
    shadowPicker = ShadowFileImageDecoder.Picker::class,
)
class ShadowFileImageDecoder : ShadowImageDecoder() {
    class Picker : GraphicsShadowPicker<Any>(ShadowFileImageDecoder::class.java, ShadowNativeImageDecoder::class.java)

    companion object {
        private val fromStream = ShadowImageDecoder::class.java.getDeclaredMethod(
            "nCreate", InputStream::class.java, ByteArray::class.java, Boolean::class.javaPrimitiveType, ImageDecoder.Source::class.java,
        ).apply { isAccessible = true }

        @JvmStatic
        @Implementation(minSdk = Build.VERSION_CODES.S)
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder =
            fromStream.invoke(null, FileInputStream(fd), ByteArray(16 * 1024), preferAnimation, src) as ImageDecoder
    }
}
