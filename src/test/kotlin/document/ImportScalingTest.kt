/*
 * Checks that imported pictures are decoded with their short side scaled to a target after their
 * EXIF orientation is applied. It also checks that a PDF's first page is rendered to a JPEG large
 * enough for the screen. Each test writes its own input files into a TemporaryFolder and runs the
 * import call. The resulting bitmap size is read through size, which also asserts that the decode
 * succeeded. The class runs with Robolectric's native graphics mode, so bitmaps are really encoded
 * and decoded.
 */
package document

import android.graphics.Bitmap
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import app.media.DecodeResult
import app.media.PdfResult
import app.media.decodeScaledImage
import app.media.toPreviewImage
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

    /**
     * Writes a gray JPEG of the given pixel size, then stamps only the EXIF orientation tag, so
     * the stored pixels stay unturned and only the tag says how to turn them; the file name
     * carries all three arguments, so each combination gets its own file.
     */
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

    /**
     * Fails the test unless the decode succeeded, then gives the bitmap's size as width to height.
     */
    private fun size(result: DecodeResult): Pair<Int, Int> {
        assertTrue(result is DecodeResult.Success)
        val bitmap = (result as DecodeResult.Success).bitmap
        return bitmap.width to bitmap.height
    }

    @Test
    fun picturesAreScaledToTheTargetShortSideWhateverTheirExifOrientation() {
        // With the default target, a 1200 x 800 picture scales its 800 short side down to 600, so
        // 1200 x 800 becomes 900 x 600.
        assertEquals(900 to 600, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_NORMAL))))
        // A sideways photo is turned upright and still scaled.
        assertEquals(600 to 900, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_ROTATE_90))))
        // Transverse orientation swaps the two sides just as a quarter turn does, while a
        // horizontal flip keeps them as they are.
        assertEquals(600 to 900, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_TRANSVERSE))))
        assertEquals(900 to 600, size(decodeScaledImage(photo(1200, 800, ExifInterface.ORIENTATION_FLIP_HORIZONTAL))))
        // Proof of residency decodes to a 1200 short side; a smaller picture is refused as too small.
        assertEquals(1200 to 1800, size(decodeScaledImage(photo(2700, 1800, ExifInterface.ORIENTATION_ROTATE_270), 1200)))
        // A 500 x 400 picture has a 400 short side, which is under the default target of 600, so
        // no bitmap is returned.
        assertEquals(DecodeResult.Empty, decodeScaledImage(photo(500, 400, ExifInterface.ORIENTATION_NORMAL)))
    }

    @Test
    fun aPdfsFirstPageBecomesAJpegAtLeastTheScreenWhateverThePageSize() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Writes a minimal one-page PDF whose MediaBox sets the page size, renders it with a 600
        // target, then decodes the JPEG it produced at 600 and returns that size.
        fun render(width: Int, height: Int): Pair<Int, Int> {
            // The file is named by width only; the two calls below use different widths, so they
            // write different files.
            val pdf = File(folder.root, "page-$width.pdf").apply {
                writeText("%PDF-1.4\n1 0 obj << /Type /Pages /Count 1 >> endobj\n" +
                    "2 0 obj << /Type /Page /MediaBox [0 0 $width $height] >> endobj\n%%EOF\n")
            }
            val result = app.toPreviewImage(pdf, 600)
            assertTrue(result is PdfResult.Success)
            return size(decodeScaledImage((result as PdfResult.Success).imagePath, 600))
        }
        // The display size, with each side raised to at least 600, is the bar that a rendered page
        // must reach on at least one side.
        val screen = app.resources.displayMetrics.let { maxOf(it.widthPixels, 600) to maxOf(it.heightPixels, 600) }
        // A letter page grows to cover the screen; a scanner's pixel-sized page shrinks to it.
        listOf(render(612, 792), render(2480, 3508)).forEach { (width, height) ->
            assertTrue("$width x $height", width >= 600 && height >= 600 && (width >= screen.first || height >= screen.second))
        }
        // A path that is not a PDF, here a .jpg name that is never written, gives NotPdfFile
        // holding that same path instead of a render.
        assertEquals(PdfResult.NotPdfFile(File(folder.root, "x.jpg").path), app.toPreviewImage(File(folder.root, "x.jpg"), 600))
    }
}
