/*
 * An interface only, so callers depend on it rather than on a concrete store.
 */
package storage

/** Keeps the docs site's session and visit cookies. */
interface CookieStore {
    fun setDocsVisit(value: String)
    fun setDocsSessionId(value: String)
    fun getCookieHeader(): String
    fun hasCookies(): Boolean
}
