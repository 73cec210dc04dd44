/*
 * Renders pages of a bundled stub PDF through a renderPage extension on PdfRenderer.Page, and
 * checks that a call given width 0 returns null yet still closes its page.
 */
package app.media

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfPageBitmapTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aPageNotRenderedForWantOfWidthIsClosedSoTheNextOneOpens() {
        val pdf = File(folder.root, "doc.pdf").apply { writeBytes(PdfPageBitmapTest::class.java.getResourceAsStream("/stub-privacy.pdf")!!.readBytes()) }
        val renderer = PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))

        // PdfRenderer allows only one open page at a time, so page 1 opening proves page 0 was
        // closed. At width 300 the bitmap is 400 tall, following the page's proportions.
        assertNull(renderer.openPage(0).renderPage(0))
        assertEquals(400, renderer.openPage(1).renderPage(300)!!.height)
    }
}
