/*
 * Reports the free, total and used space of the volume that holds the app's external files
 * directory, as readable strings. Byte counts come from a StatFs made on first use; each public
 * getter formats them in binary units and returns null if anything throws.
 */
package app.device

import android.app.Application
import android.os.StatFs
import java.text.DecimalFormat

internal class StorageInfo(private val application: Application) {
    /**
     * Built on first access; if building it throws, each getter's runCatching turns that into
     * null.
     */
    private val statFs: StatFs by lazy {
        StatFs(application.getExternalFilesDir(null)?.absolutePath)
    }

    private fun getFreeBytes(): Long = statFs.availableBlocksLong * statFs.blockSizeLong

    private fun getTotalBytes(): Long = statFs.blockCountLong * statFs.blockSizeLong

    /**
     * Counts every block not available to the app as used, so reserved blocks count as used space.
     */
    private fun getUsedBytes(): Long = getTotalBytes() - getFreeBytes()

    private fun formatSize(size: Long): String {
        val kb = DeviceInfo.kilobyte
        val mb = DeviceInfo.megabyte
        val gb = DeviceInfo.gigabyte
        val tb = DeviceInfo.terabyte
        // E.g. 1536 bytes gives "1.5 Kb"; a terabyte or more is given in Tb.
        return when {
            size < kb -> "${size.toDouble().formatDecimal()} byte"
            size in kb until mb -> "${(size / kb.toDouble()).formatDecimal()} Kb"
            size in mb until gb -> "${(size / mb.toDouble()).formatDecimal()} Mb"
            size in gb until tb -> "${(size / gb.toDouble()).formatDecimal()} Gb"
            else -> "${(size / tb.toDouble()).formatDecimal()} Tb"
        }
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 2.0 prints as "2".
     */
    private fun Double.formatDecimal(): String = DecimalFormat("#.##").format(this)

    fun getFreeSpace(): String? = runCatching { formatSize(getFreeBytes()) }.getOrNull()

    fun getTotalSpace(): String? = runCatching { formatSize(getTotalBytes()) }.getOrNull()

    fun getUsedSpace(): String? = runCatching { formatSize(getUsedBytes()) }.getOrNull()
}
