package document

import android.graphics.Bitmap
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import app.media.DecodeResult
import app.media.decodeScaledImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImportScalingTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun photo(width: Int, height: Int, orientation: Int): String {
        val file = File(folder.root, "photo-$width-$height-$orientation.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        return file.path
    }

    private fun size(result: DecodeResult): Pair<Int, Int> {
        assertTrue(result is DecodeResult.Success)
        val bitmap = (result as DecodeResult.Success).bitmap
        return bitmap.width to bitmap.height
    }

    @Test
    fun picturesAreScaledToTheTargetShortSideWhateverTheirExifOrientation() {
        assertEquals(900 to 600, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_NORMAL))))
        // A sideways photo is turned upright and still scaled.
        assertEquals(600 to 900, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_ROTATE_90))))
        assertEquals(600 to 900, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_TRANSVERSE))))
        assertEquals(900 to 600, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_FLIP_HORIZONTAL))))
        // Proof of residency decodes to a 1200 short side; a smaller picture is refused as too small.
        assertEquals(1200 to 1800, size(decodeScaledImage(photo(2700, 1800, ExifInterface.ORIENTATION_ROTATE_270), 1200)))
        assertEquals(DecodeResult.Empty, decodeScaledImage(photo(500, 400, ExifInterface.ORIENTATION_NORMAL)))
    }
}
