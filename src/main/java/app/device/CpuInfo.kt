/*
 * Counts CPU cores as the entries under the sysfs cpu directory named "cpu" followed by digits.
 */
package app.device

import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

class CpuInfo {
    /**
     * Gives 1 when listing throws or returns null.
     */
    fun getCpuCount(): Int = try {
        File("/sys/devices/system/cpu/").listFiles(CpuDirectoryFilter())?.size
    } catch (t: Throwable) {
        null
    } ?: 1

    class CpuDirectoryFilter : FileFilter {
        override fun accept(pathname: File): Boolean = Pattern.matches("cpu[0-9]+", pathname.name)
    }
}
