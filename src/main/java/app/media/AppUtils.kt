/*
 * Holds stateless Android helpers for converting dp to pixels, opening a PDF in another app,
 * looking up MIME types and formatting the current UTC time. Only openPdf depends on another
 * member: it uses the authority extension to build a FileProvider content URI.
 */
package app.media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object AppUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // applyDimension scales dp by the display density, and toInt truncates; 10dp at density
        // 2.75 gives 27.5, so the result is 27.
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
            .toInt()
    }

    @JvmStatic
    fun openPdf(context: Context, filePath: String) {
        val file = File(filePath)
        // This authority must match a FileProvider declared for the app, or getUriForFile throws.
        val path: Uri = FileProvider.getUriForFile(
            context,
            context.authority,
            file
        )
        val pdfIntent = Intent(Intent.ACTION_VIEW)
        pdfIntent.setDataAndType(path, "application/pdf")
        pdfIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The receiving viewer can read the content URI only because of this grant.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        try {
            context.startActivity(pdfIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Download an App to open PDF", Toast.LENGTH_LONG).show()
        }
    }

    val Context.authority: String
        get() = "${applicationContext.packageName}.metamap.provider"

    fun getMimeType(path: String): String? {
        // Returns null when no extension is found or when the type map has no entry for it.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(path) ?: return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
    }

    fun formatCurrentUtc(): String {
        val date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The formatter's zone decides the output, because the Date is an instant and ignores the
        // Calendar's zone; the literal 'Z' is correct only because this is GMT.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        return dateFormat.format(date)
    }
}
