/*
 * Feeds hand-built OkHttp responses to CookieResponseHandler and reads the result back through
 * BeaconDocsCookieStore. A second store built on the same context plays the part of an app
 * restart, so what it returns must have been persisted.
 */
package com.melvinia.beacon

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.docs.cookies.BeaconDocsCookieStore
import app.docs.cookies.CookieResponseHandler
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The module makes no docs requests, so the cookie store and handler are tested as the library calls they are. */
@RunWith(RobolectricTestRunner::class)
class DocsCookiesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Only the Set-Cookie headers matter: one per argument, in the order given, on a plain 200
     * response.
     */
    private fun docsResponse(vararg setCookies: String) = Response.Builder()
        .request(Request.Builder().url("https://docs.acme.test/article/1").build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
        .apply { setCookies.forEach { addHeader("Set-Cookie", it) } }
        .build()

    @Test
    fun storesTheDocsCookiesAndSendsThemBackAfterARestart() {
        val store = BeaconDocsCookieStore(context)
        assertFalse(store.hasCookies())

        // Of three cookies, only the two whose names the store keeps should survive; attributes
        // such as Path, HttpOnly and Max-Age are not part of the stored value.
        CookieResponseHandler(store).saveCookies(docsResponse(
            "beacon_docs_session_id=s1; Path=/; HttpOnly",
            "tracking=t1",
            "beacon_docs_visit=v1; Max-Age=1800"
        ))

        val afterRestart = BeaconDocsCookieStore(context)
        assertTrue(afterRestart.hasCookies())
        // Stored cookies are joined as name=value pairs with ";" and no space, in the order they
        // were received.
        assertEquals("beacon_docs_session_id=s1;beacon_docs_visit=v1", afterRestart.getCookieHeader())
    }

    @Test
    fun keepsAValueHoldingEqualsAndSkipsACookieWithNoValue() {
        val store = BeaconDocsCookieStore(context)

        CookieResponseHandler(store).saveCookies(docsResponse(
            "beacon_docs_session_id=c2Vzc2lvbg==; Path=/",
            "beacon_docs_visit=v1",
            "beacon_docs_visit"
        ))

        // The session value keeps its trailing "=" characters, because only the first "=" splits
        // name from value. The bare visit name has no "=" and does not overwrite the v1 stored
        // before it.
        assertEquals("beacon_docs_session_id=c2Vzc2lvbg==;beacon_docs_visit=v1", store.getCookieHeader())
    }
}
