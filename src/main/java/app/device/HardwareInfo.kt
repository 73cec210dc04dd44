/*
 * Reads device state afresh on every property access, from lazily fetched system services, the
 * system display metrics and system settings. A missing service degrades to a neutral value such
 * as 0, false or a zero memory figure instead of throwing, so callers can read every property
 * unconditionally.
 */
package app.device

import android.app.ActivityManager
import android.app.ActivityManager.MemoryInfo
import android.app.Application
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.content.res.Resources
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Reads device state: audio volume, boot time, orientation, screen, memory and power save mode
 */
internal class HardwareInfo(private val application: Application) {
    /**
     * Audio volume ([0;1]) for [AudioManager.STREAM_MUSIC]
     */
    val volumeRatio: Float
        get() {
            // Without an AudioManager the ratio reads as 0 rather than null.
            val max = audioManager?.getStreamMaxVolume(STREAM_MUSIC)?.toFloat() ?: return 0f
            // Both volumes come from the same stream, so current 5 of max 15 gives about 0.33.
            val current = audioManager?.getStreamVolume(STREAM_MUSIC)?.toFloat() ?: return 0f
            return current / max
        }

    /**
     * @returns device boot time in seconds since the epoch
     */
    val bootTimeSeconds: Int
        get(): Int {
            // Wall clock minus time since boot gives the boot moment, e.g. 10,000,000 ms now minus
            // 4,000 ms since boot gives 9,996 s.
            val bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime()
            // Partial seconds are truncated before the value is narrowed to Int.
            return TimeUnit.MILLISECONDS.toSeconds(bootTimeMillis).toInt()
        }

    /**
     * Current screen orientation read from [Configuration.orientation]
     */
    val orientation: String
        get(): String {
            // Read from the application's resources on each access, so the value follows rotation
            // without recreating this object.
            val config: Configuration = application.resources.configuration
            // Square or undefined orientations report "UNKNOWN".
            return when (config.orientation) {
                ORIENTATION_LANDSCAPE -> "ORIENTATION_LANDSCAPE"
                ORIENTATION_PORTRAIT -> "ORIENTATION_PORTRAIT"
                else -> "UNKNOWN"
            }
        }

    /**
     * Returns the brightness of the screen.
     *
     * @return Screen brightness.
     */
    val screenBrightness: Float?
        get() = runCatching {
            // The setting is on a 0..255 scale, so 128 gives about 0.50; a missing setting or read
            // error yields null.
            Settings.System.getInt(
                application.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            ) / 255.0f
        }.getOrNull()

    /**
     * @returns screen height in pixels
     */
    val screenHeight: Int
        get() = displayMetrics.heightPixels

    /**
     * @returns screen width in pixels
     */
    val screenWidth: Int
        get() = displayMetrics.widthPixels

    /**
     * @returns total memory in format "12.00 GB"
     */
    val totalMemory: String
        get() {
            // getMemoryInfo fills this object in place; a fresh one is created on every read.
            val mi = MemoryInfo()
            activityManager?.getMemoryInfo(mi)
            // Locale.US keeps "." as the decimal separator on every device; without an
            // ActivityManager totalMem stays 0, giving "0.00 GB".
            return String.format(Locale.US, "%.2f GB", mi.totalMem.toDouble() / DeviceInfo.gigabyte)
        }

    /**
     * @returns true if power save mode is enabled, false otherwise
     */
    val isPowerSaveEnabled: Boolean
        get() = powerManager?.isPowerSaveMode ?: false

    /**
     * Looked up once on first use; null when the service is unavailable.
     */
    private val powerManager: PowerManager? by lazy {
        ContextCompat.getSystemService(application, PowerManager::class.java)
    }

    /**
     * Same lazy lookup as powerManager; a null here leaves totalMemory at its zero figure.
     */
    private val activityManager: ActivityManager? by lazy {
        ContextCompat.getSystemService(application, ActivityManager::class.java)
    }

    private val audioManager: AudioManager? by lazy {
        ContextCompat.getSystemService(application, AudioManager::class.java)
    }

    /**
     * System resources rather than the application's, read on each access instead of cached.
     */
    private val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics
}
