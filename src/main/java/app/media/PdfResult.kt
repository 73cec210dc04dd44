/*
 * Possible outcomes of turning a file into a PDF preview image.
 */
package app.media

sealed class PdfResult {
    data class Success(val imagePath: String): PdfResult()
    data class NotPdfFile(val pathToNonPdf: String): PdfResult()
    object Unavailable: PdfResult()

}
