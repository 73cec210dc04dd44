/*
 * Reports whether Bluetooth is on, getting the system BluetoothManager lazily on first use.
 */
package app.device

import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.core.content.ContextCompat

internal class BluetoothInfo(private val application: Application) {
    private val bluetoothManager by lazy {
        ContextCompat.getSystemService(application, BluetoothManager::class.java)
    }

    /**
     * Gives false when the service or its adapter is absent.
     */
    fun isBluetoothEnabled(): Boolean = bluetoothManager?.adapter?.isEnabled ?: false
}
