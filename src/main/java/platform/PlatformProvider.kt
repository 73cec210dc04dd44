package platform

import com.bravirex.metamap_sdk.metadata.Environment
import io.ktor.http.Url
import prefetch.PrefetchDataHolder

/**
 * Where the verification server is: the host of the verification's environment (the host app's
 * "MetaMapServer" metadata; production when it gives none), the same hosts SocketManager connects
 * to. The system property "verification.server", a URL such as http://127.0.0.1:8090, replaces
 * it; runs and tests set it to the stand-in's address.
 */
class PlatformProvider(private val dataHolder: PrefetchDataHolder) {
    val url: Url
        get() = Url(serverSetting() ?: "https://" + when (val env = dataHolder.config?.environment) {
            is Environment.Staging -> "api.stage.identity.example"
            is Environment.Devel -> "api.${env.envName}.identity-dev.example"
            else -> "api.identity.example"
        })

    /** The server's host, with its port when that is not the scheme's default. */
    val host: String
        get() = url.run { if (specifiedPort == 0) host else "$host:$specifiedPort" }

    companion object {
        const val SERVER_SETTING = "verification.server"

        fun serverSetting(): String? = System.getProperty(SERVER_SETTING)
    }
}
