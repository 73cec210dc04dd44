/*
 * Reports whether the active network is mobile or Wi-Fi. Both public checks share hasTransport,
 * which asks NetworkCapabilities from Android M onwards and the deprecated NetworkInfo type before
 * that.
 */
package app.device

import android.app.Application
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.ContextCompat

internal class NetworkInfo(
    application: Application
) {
    private val connectivityManager: ConnectivityManager? by lazy {
        ContextCompat.getSystemService(application, ConnectivityManager::class.java)
    }

    /**
     * TYPE_MOBILE and TRANSPORT_CELLULAR are both 0, TYPE_WIFI and TRANSPORT_WIFI both 1, so one
     * constant serves both paths.
     */
    private fun hasTransport(transport: Int): Boolean {
        // Only the active network is checked; a missing connectivity service means false.
        val cm = connectivityManager ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // With no active network nothing is found and the result is false, so being offline
            // reads as neither mobile nor Wi-Fi.
            cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(transport) ?: false
        else
            @Suppress("DEPRECATION")
            (cm.activeNetworkInfo?.type == transport)
    }

    fun isMobileConnected(): Boolean = hasTransport(ConnectivityManager.TYPE_MOBILE)

    fun isWifiConnected(): Boolean = hasTransport(ConnectivityManager.TYPE_WIFI)
}
