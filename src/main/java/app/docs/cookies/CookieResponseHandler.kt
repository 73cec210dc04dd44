package app.docs.cookies

import okhttp3.Response
import storage.CookieStore

class CookieResponseHandler(private val cookieDatastore: CookieStore) {
    /**
     * Each Set-Cookie header is handled in order, so a later header with the same name overwrites
     * an earlier one.
     */
    fun saveCookies(response: Response) {
        for (header in response.headers(SET_COOKIE)) {
            // Only the leading "name=value" pair is used; cookie attributes are ignored. The value
            // may itself hold "="; a cookie with no "=" carries no value and is skipped.
            val pair = header.split(";")[0].split("=", limit = 2)
            if (pair.size < 2) continue
            val (name, value) = pair

            // Cookies with any other name are dropped.
            if (name == DOCS_SESSION_ID) {
                cookieDatastore.setDocsSessionId(value)
            }
            if (name == DOCS_VISIT) {
                cookieDatastore.setDocsVisit(value)
            }
        }
    }

    companion object {
        private const val SET_COOKIE = "Set-Cookie"
        private const val DOCS_SESSION_ID = "beacon_docs_session_id"
        private const val DOCS_VISIT = "beacon_docs_visit"
    }
}
