/*
 * Stores a docs session id and a docs visit value in private SharedPreferences and rebuilds them
 * into one Cookie header string. Writes go through apply(), so they reach memory at once and disk
 * in the background. hasCookies is true when either stored value is non-empty.
 */
package app.docs.cookies

import android.content.Context
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty
import storage.CookieStore

class BeaconDocsCookieStore(context: Context) : CookieStore {
    private val prefs = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)

    override fun setDocsVisit(value: String) = prefs.edit().putString(COOKIE_DOCS_VISIT, value).apply()

    /**
     * Both pairs are always emitted, even when a value is unset, and they are joined by ";" with
     * no space.
     */
    override fun getCookieHeader(): String = "beacon_docs_session_id=${getDocsSessionId()};beacon_docs_visit=${getDocsVisit()}"

    override fun setDocsSessionId(value: String) = prefs.edit().putString(COOKIE_DOCS_SESSION_ID, value).apply()

    override fun hasCookies(): Boolean = getDocsVisit().isNotEmpty() || getDocsSessionId().isNotEmpty()

    fun getDocsSessionId(): String = prefs.getStringOrEmpty(COOKIE_DOCS_SESSION_ID)

    fun getDocsVisit(): String = prefs.getStringOrEmpty(COOKIE_DOCS_VISIT)

    companion object {
        private const val PREFERENCES_KEY = "com.melvinia.beacon.cookie_prefs"
        private const val COOKIE_DOCS_SESSION_ID = "com.melvinia.beacon.DOCS_SESSION_ID"
        private const val COOKIE_DOCS_VISIT = "com.melvinia.beacon.DOCS_VISIT"
    }
}
