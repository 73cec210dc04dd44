/*
 * Derives the server's https URL from the socket URL that SocketManager builds for the stored
 * config's environment, by swapping the wss scheme for https.
 */
package platform

import app.socket.SocketManager
import io.ktor.http.Url
import prefetch.PrefetchDataHolder

/**
 * Where the verification server is: the host SocketManager.buildUrl gives for the verification's
 * environment (the host app's "MetaMapServer" metadata; production when it gives none), over https.
 * The system property "verification.server", a URL such as http://127.0.0.1:8090, replaces it;
 * runs and tests set it to the stand-in's address.
 */
class PlatformProvider(private val dataHolder: PrefetchDataHolder) {
    /**
     * Recomputed on every read, so a config set in the holder later is picked up. A URL without a
     * wss prefix passes through unchanged.
     */
    val url: Url
        get() = Url(SocketManager.buildUrl(dataHolder.config?.environment).replaceFirst("wss://", "https://"))

    /** The server's host, with its port when that is not the scheme's default. */
    val host: String
        get() = url.run { if (specifiedPort == 0) host else "$host:$specifiedPort" }

    companion object {
        const val SERVER_SETTING = "verification.server"

        /**
         * Returns null when the property is unset.
         */
        fun serverSetting(): String? = System.getProperty(SERVER_SETTING)
    }
}
