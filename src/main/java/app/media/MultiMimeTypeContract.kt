/*
 * Set mimeTypes before launching; createIntent adds them as EXTRA_MIME_TYPES to the GetContent
 * intent.
 */
package app.media

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts

class MultiMimeTypeContract : ActivityResultContracts.GetContent() {

    var mimeTypes: Array<String> = emptyArray()

    override fun createIntent(context: Context, input: String): Intent {
        return super.createIntent(context, input).apply {
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }
    }
}
