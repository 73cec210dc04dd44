/*
 * Stands in for the Graph API server facebook-core sends its requests to, which can't be had here:
 * a Robolectric shadow of GraphRequest.Companion's private createConnection(URL), the one place a
 * Graph request is opened to the network. It lets the library set up its connection, then hands back
 * an in-memory one with the same headers, so nothing leaves the machine. The connection keeps what the library writes (decoded into `received`) and
 * answers a POST to "<app id>/instruments" carrying a non-empty JSON array of reports with
 * {"success":true}, other such POSTs with a Graph error; any other path, or any request while
 * `reachable` is false, fails to connect as on a dead network. While `gate` is set, a request waits
 * there before connecting (a slow network). Named in src/test/resources/robolectric.properties.
 */
package stubs

import org.json.JSONArray
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream

@Implements(className = "com.facebook.GraphRequest\$Companion", isInAndroidSdk = false)
class ShadowGraphConnection {

    @RealObject
    private lateinit var companion: Any

    /** The library's own connection, headers set and not yet connected, traded for an in-memory one. */
    @Implementation
    protected fun createConnection(url: URL): HttpURLConnection {
        val real: HttpURLConnection = Shadow.directlyOn(
            companion, "com.facebook.GraphRequest\$Companion", "createConnection", ClassParameter.from(URL::class.java, url)
        )
        return Connection(url).apply {
            real.requestProperties.forEach { (key, values) -> values.forEach { addRequestProperty(key, it) } }
        }
    }

    /** One request as it reached the stand-in: its URL path and its form fields. */
    class Received(val path: String, val fields: Map<String, String>)

    private class Connection(url: URL) : HttpURLConnection(url) {
        private val body = ByteArrayOutputStream()
        private var answer: Pair<Int, String>? = null

        override fun getOutputStream(): OutputStream {
            // This calls connect() again on every call, gate and reachability check included,
            // because connected is never set. A real HttpURLConnection connects once and ignores
            // later connect() calls.
            connect()
            return body
        }

        override fun connect() {
            gate?.let { latch ->
                waiting.add(Thread.currentThread())
                try { latch.await() } finally { waiting.remove(Thread.currentThread()) }
            }
            if (!reachable || !url.path.endsWith("/instruments")) {
                throw ConnectException("stand-in: ${url.host} is not reachable")
            }
        }

        override fun getResponseCode(): Int = answer().first

        override fun getInputStream(): InputStream = ByteArrayInputStream(answer().second.toByteArray())

        override fun getErrorStream(): InputStream? = if (answer().first >= 400) inputStream else null

        /**
         * This does nothing, where a real connection would release its socket; no socket is held
         * here.
         */
        override fun disconnect() {}

        override fun usingProxy() = false

        /**
         * The answer is fixed on the first read of status or body, and bytes written after that
         * are never decoded. A real connection has sent its body before any response exists.
         */
        private fun answer(): Pair<Int, String> = answer ?: run {
            val fields = decode()
            received.add(Received(url.path, fields))
            val reports = fields.values.firstNotNullOfOrNull { runCatching { JSONArray(it) }.getOrNull() }
            val result = if (requestMethod == "POST" && reports != null && reports.length() > 0) {
                200 to """{"success":true}"""
            } else {
                400 to """{"error":{"message":"No reports in the request","type":"GraphMethodException","code":100}}"""
            }
            answer = result
            result
        }

        private fun decode(): Map<String, String> {
            val raw = body.toByteArray()
            val bytes = if (getRequestProperty("Content-Encoding") == "gzip") {
                GZIPInputStream(ByteArrayInputStream(raw)).readBytes()
            } else {
                raw
            }
            val text = String(bytes)
            val type = getRequestProperty("Content-Type").orEmpty()
            val boundary = type.substringAfter("boundary=", "")
            return if (boundary.isNotEmpty()) {
                text.split("--$boundary").mapNotNull { part ->
                    val name = Regex("name=\"([^\"]*)\"").find(part)?.groupValues?.get(1)
                    name?.let { it to part.substringAfter("\r\n\r\n").removeSuffix("\r\n") }
                }.toMap()
            } else {
                text.split("&").filter { it.contains("=") }.associate {
                    URLDecoder.decode(it.substringBefore("="), "UTF-8") to
                        URLDecoder.decode(it.substringAfter("="), "UTF-8")
                }
            }
        }
    }

    companion object {
        @JvmStatic @Volatile var reachable = true
        @JvmStatic @Volatile var gate: CountDownLatch? = null
        @JvmStatic val waiting = CopyOnWriteArraySet<Thread>()
        @JvmStatic val received = CopyOnWriteArrayList<Received>()

        /** Back to a reachable network with nothing received; tests call it first. */
        @JvmStatic
        fun reset() {
            reachable = true
            gate = null
            received.clear()
        }
    }
}
