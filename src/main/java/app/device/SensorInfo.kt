/*
 * Reports which motion and position sensors exist by asking the lazily obtained SensorManager for
 * a default sensor of each type.
 */
package app.device

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build

internal class SensorInfo(private val application: Application) {
    private val sensorManager: SensorManager by lazy {
        application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    fun hasAccelerometer(): Boolean =
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null

    /**
     * TYPE_MOTION_DETECT exists only from API 24, so older versions give false without querying.
     */
    fun hasMotionDetector(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && sensorManager.getDefaultSensor(Sensor.TYPE_MOTION_DETECT) != null

    fun hasGyroscope(): Boolean = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null

    fun hasMagnetometer(): Boolean = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
}
