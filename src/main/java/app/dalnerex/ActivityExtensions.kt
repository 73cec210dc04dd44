/*
 * Activity helpers for reading launch extras, finishing with a result, opening a local file in
 * another app and starting the document picker. openFile turns a file path into a content uri
 * through the file provider, guesses the MIME type from the extension, and offers a chooser.
 */
package app.dalnerex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melvinia.beacon.internal.presentation.common.BeaconFileProvider
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyActivity
import java.io.File

/**
 * Returns an empty string when the launching intent lacks the extra or holds null for it.
 */
fun Activity.getStringExtraOrEmpty(key: String): String {
    return intent.getStringExtra(key).orEmpty()
}

/**
 * The result is set before finish so the caller receives it; no data intent goes back.
 */
fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

fun Activity.finishWithResultAndPayload(
    resultCode: Int,
    payload: Bundle
) {
    // A blank Intent exists only to carry the payload extras back to the caller.
    val intent = Intent().putExtras(payload)
    setResult(resultCode, intent)
    finish()
}

@SuppressLint("InlinedApi")
internal fun Activity.openFile(uri: Uri) {
    // Throws when the uri has no path; the path is read as a local file path.
    val file = File(uri.path!!)
    // The authority must match a file provider declared for this package, or getUriForFile throws.
    val fileUri = FileProvider.getUriForFile(
        this,
        applicationContext.packageName + BeaconFileProvider.authoritySuffix(),
        file
    )

    val mime = MimeTypeMap.getSingleton()
    // The extension is read from the content uri's text: "report.pdf" gives "pdf", which then maps
    // to "application/pdf". An unknown or missing extension leaves type null.
    val ext = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
    val type = mime.getMimeTypeFromExtension(ext)

    with(Intent(Intent.ACTION_VIEW)) {
        // Assigning flags replaces earlier ones; the read grant is added afterwards so the chosen
        // app can open the content uri.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        setDataAndType(
            fileUri,
            if (type.isNullOrEmpty()) {
                "*/*"
            } else {
                type
            }
        )
        // The chooser appears on every call, even when the user has a default app for the type.
        startActivity(Intent.createChooser(this, "Select an application to open the file"))
    }
}

internal fun Activity.isLandscape(): Boolean {
    // Square or undefined orientations count as not landscape.
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

internal fun Activity.openDocumentPicker() {
    with(Intent(Intent.ACTION_OPEN_DOCUMENT)) {
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
        // Only one document can be picked; the result comes back under request code 1009.
        startActivityForResult(this, ReplyActivity.PICK_DOCUMENT_REQUEST)
    }
}
