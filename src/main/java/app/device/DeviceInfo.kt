/*
 * Gathers device identity details: the Android ID, the first non-loopback IPv4 address across all
 * network interfaces, and an emulator guess built from Build fields. Its companion holds the
 * binary size units that StorageInfo uses to format byte counts.
 */
package app.device

import android.app.Application
import android.os.Build
import android.provider.Settings
import java.net.Inet4Address
import java.net.NetworkInterface

internal class DeviceInfo(private val application: Application) {
    fun getAndroidId(): String =
        Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Flattens the addresses of every interface and keeps the first IPv4 one that is not loopback,
     * giving "unknown" when none matches.
     */
    fun getIpAddress(): String = NetworkInterface.getNetworkInterfaces().toList().flatMap {
        it.inetAddresses.toList()
    }.find {
        !it.isLoopbackAddress && it is Inet4Address
    }?.hostAddress?.uppercase() ?: "unknown"

    /**
     * A single matching signal is enough to report an emulator, but the brand test needs both
     * brand and device to start with "generic".
     */
    fun isEmulator(): Boolean {
        val brand = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")

        val fingerprint =
            Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")

        val hardware = Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")

        val model = Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")

        val manufacturer = Build.MANUFACTURER.contains("Genymotion")

        val product = Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("sdk_gphone64_arm64") || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator")

        return brand || fingerprint || hardware || model || manufacturer || product
    }

    companion object {
        /**
         * Each unit is 1024 times the one before, so megabyte is 1,048,576 bytes.
         */
        val kilobyte: Long = 1024

        val megabyte = kilobyte * 1024

        val gigabyte = megabyte * 1024

        val terabyte = gigabyte * 1024
    }
}
