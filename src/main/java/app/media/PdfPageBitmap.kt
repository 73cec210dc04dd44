/*
 * Turns one open PdfRenderer page into a bitmap of a requested width that keeps the page's aspect
 * ratio. The page is closed on every path, so its renderer can open another page afterwards.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer

private fun PdfRenderer.Page.createPageBitmap(bitmapWidth: Int): Bitmap {
    // Keeps the page's aspect ratio: width 1000 on a 612x792 page gives height 1294.
    val bitmapHeight = (bitmapWidth.toFloat() / width * height).toInt()
    val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply {
        drawColor(Color.WHITE)
        drawBitmap(bitmap, 0f, 0f, null)
    }
    return bitmap
}

/**
 * Returns null when the requested width or the page height is not positive. Either way the page is
 * closed on return, so the caller must not use it afterwards.
 */
fun PdfRenderer.Page.renderPage(width: Int): Bitmap? {
    // The page is closed on this path too, or the renderer's next openPage throws.
    if (width <= 0 || height <= 0) return null.also { close() }

    // use closes the page once it is rendered.
    return use {
        createPageBitmap(width).apply {
            it.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        }
    }
}
