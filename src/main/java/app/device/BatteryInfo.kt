/*
 * Reads battery level and charging state from the sticky battery-changed broadcast, fetching it
 * again on every call instead of keeping a receiver.
 */
package app.device

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

internal class BatteryInfo(private val application: Application) {
    /**
     * A null receiver only returns the last sticky intent and leaves nothing registered; the
     * result is null if no such broadcast exists.
     */
    private fun getBatteryIntent(): Intent? {
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        return application.registerReceiver(null, batteryFilter)
    }

    fun getBatteryLevel(): Int {
        return getBatteryIntent()?.let { batteryIntent ->
            val level: Int = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // This return leaves the whole method, e.g. level 45 of scale 100 gives 45; the 0
            // applies only when there is no intent.
            return ((level.toFloat() / scale.toFloat()) * 100).toInt()
        } ?: 0
    }

    fun getChargingState(): String {
        // With no intent the status is null, which matches neither constant and so gives
        // "unplugged".
        val status: Int? = getBatteryIntent()?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val isCharging: Boolean = status == BatteryManager.BATTERY_STATUS_CHARGING
        val isFull: Boolean = status == BatteryManager.BATTERY_STATUS_FULL
        return when {
            isCharging -> "charging"
            isFull -> "full"
            else -> "unplugged"
        }
    }
}
