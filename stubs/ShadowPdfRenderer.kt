/*
 * Stands in for android.graphics.pdf.PdfRenderer under Robolectric, which has no shadow for it (the
 * real one renders through native code). It does the least that lets the code run: the page count
 * and page size are read from the PDF file's text (/Count, /MediaBox), one page may be open at a
 * time as with the real renderer, and rendering leaves the bitmap as it is (blank). Named in
 * src/test/resources/robolectric.properties.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    private var pageCount = 0
    internal var pageWidth = 0
    internal var pageHeight = 0
    internal var openPage: PdfRenderer.Page? = null

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        require(text.startsWith("%PDF")) { "not a PDF" }
        pageCount = Regex("/Count\\s+(\\d+)").find(text)?.groupValues?.get(1)?.toInt() ?: 0
        // Every page gets the first /MediaBox in the file, truncated to whole points, where the
        // real renderer gives each page its own size.
        Regex("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*]").find(text)?.groupValues?.let { box ->
            pageWidth = (box[3].toFloat() - box[1].toFloat()).toInt()
            pageHeight = (box[4].toFloat() - box[2].toFloat()).toInt()
        }
    }

    @Implementation
    protected fun getPageCount() = pageCount

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        check(openPage == null) { "Current page not closed" }
        require(index in 0 until pageCount) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        ).also { openPage = it }
    }

    @Implementation
    protected fun close() {
        // Closing with a page still open just forgets that page, and the renderer stays usable
        // afterwards; the real one throws in both cases.
        openPage = null
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(owner: PdfRenderer, index: Int) {
        renderer = Shadow.extract(owner)
        this.index = index
    }

    @Implementation
    protected fun getIndex() = index

    @Implementation
    protected fun getWidth() = renderer.pageWidth

    @Implementation
    protected fun getHeight() = renderer.pageHeight

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) = Unit

    @Implementation
    protected fun close() {
        renderer.openPage = null
    }
}
