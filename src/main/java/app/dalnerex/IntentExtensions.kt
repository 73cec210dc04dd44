/*
 * Reads intent extras: a string extra falls back to empty text, and a RemoteInput result comes
 * back null when absent.
 */
package app.dalnerex

import android.content.Intent
import androidx.core.app.RemoteInput

internal fun Intent.getStringExtraOrEmpty(extraKey: String): String {
    return getStringExtra(extraKey) ?: ""
}

internal fun Intent.getRemoteInputText(extraKey: String): CharSequence? {
    val remoteInput = RemoteInput.getResultsFromIntent(this)
    return remoteInput?.getCharSequence(extraKey)
}
