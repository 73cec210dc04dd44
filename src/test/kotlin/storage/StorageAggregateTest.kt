/*
 * Builds a StorageAggregate from the real collectors over Robolectric's system state. It then
 * checks that the signals, wrapped in SignalsDataBody and serialised with kotlinx.serialization,
 * carry the values the test planted. The Android ID, a battery broadcast and StatFs figures are
 * set first, because the collectors read them when collectSignals runs.
 */
package storage

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.device.BatteryInfo
import app.device.BluetoothInfo
import app.device.CpuInfo
import app.device.DeviceInfo
import app.device.LocaleInfo
import app.device.HardwareInfo
import app.device.NetworkInfo
import app.device.SensorInfo
import app.device.StorageInfo
import app.device.TelephonyInfo
import com.bravirex.sdk_components.common.models.api.request.signals.SignalsDataBody
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class StorageAggregateTest {

    @Test
    fun collectorsDataBecomesTheSignalsBody() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The broadcast is sticky, so it is still there for the collector to read after it was
        // sent. A level of 45 on a scale of 50 is 90 percent, asserted below as "90".
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        )
        // A 2 TB volume, half of it free, of 4096-byte blocks.
        val blocks = 2L * 1024 * 1024 * 1024 * 1024 / 4096
        // blocks = 2^41 / 4096 = 536,870,912, which fits in the Int that registerStats takes. Half
        // of the blocks are both free and available, and the stats are registered for the app's
        // external files directory, where the asserted sizes are read.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), blocks.toInt(), (blocks / 2).toInt(), (blocks / 2).toInt())

        val aggregate = StorageAggregate(
            BluetoothInfo(app), DeviceInfo(app), NetworkInfo(app), LocaleInfo(app), TelephonyInfo(app),
            HardwareInfo(app), SensorInfo(app), StorageInfo(app), BatteryInfo(app), CpuInfo()
        )
        val body = Json.encodeToJsonElement(
            SignalsDataBody.serializer(),
            SignalsDataBody("verification-1", aggregate.collectSignals())
        ).jsonObject
        val signals = body.getValue("signals").jsonObject

        assertEquals("verification-1", body.getValue("verificationId").jsonPrimitive.content)
        assertEquals("90", signals.getValue("battery").jsonObject.getValue("level").jsonPrimitive.content)
        assertEquals("charging", signals.getValue("battery").jsonObject.getValue("state").jsonPrimitive.content)
        assertEquals("device-1", signals.getValue("androidId").jsonPrimitive.content)
        // 2^41 bytes shows as "2 Tb" and half of it as "1 Tb", so the sizes are formatted in
        // binary units.
        assertEquals("2 Tb", signals.getValue("totalSpace").jsonPrimitive.content)
        assertEquals("1 Tb", signals.getValue("freeSpace").jsonPrimitive.content)
        // The CPU count depends on the machine running the test, so only a lower bound is checked.
        assertTrue(signals.getValue("cpuCount").jsonPrimitive.content.toInt() >= 1)
        // Bluetooth state varies, so only the key's presence is checked.
        assertTrue(signals.containsKey("bluetooth"))
    }
}
