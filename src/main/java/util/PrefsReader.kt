/*
 * Reads string preferences, giving null or the caller's default when the key has no value.
 */
package util

import android.content.SharedPreferences

object PrefsReader {
    fun getString(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    fun getString(prefs: SharedPreferences, key: String, default: String): String = prefs.getString(key, null) ?: default
}
