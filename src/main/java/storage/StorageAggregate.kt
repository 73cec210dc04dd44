/*
 * Holds one reader per device area and builds SignalsData in a single synchronous pass. Every
 * reader is called on each collectSignals call, and nothing is cached between calls, so each
 * result reflects current device values. A few readings are turned into text before they go in.
 */
package storage

import app.common.GlobalStringHolder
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
import com.bravirex.sdk_components.common.models.api.request.signals.ApplicationData
import com.bravirex.sdk_components.common.models.api.request.signals.AudioData
import com.bravirex.sdk_components.common.models.api.request.signals.BatteryData
import com.bravirex.sdk_components.common.models.api.request.signals.BlueToothData
import com.bravirex.sdk_components.common.models.api.request.signals.SignalsData

/**
 * Gathers what the device collectors read into one set of signals.
 */
internal class StorageAggregate(
    private val bluetoothInfo: BluetoothInfo,
    private val deviceInfo: DeviceInfo,
    private val networkInfo: NetworkInfo,
    private val localeInfo: LocaleInfo,
    private val telephonyInfo: TelephonyInfo,
    private val hardwareInfo: HardwareInfo,
    private val sensorInfo: SensorInfo,
    private val storageInfo: StorageInfo,
    private val batteryInfo: BatteryInfo,
    private val cpuInfo: CpuInfo,
) {
    /**
     * Kotlin evaluates named arguments in the order written, so readers run top to bottom, and one
     * that throws aborts the whole collection. volumeRatio and battery level go through toString;
     * for example, a ratio of 0.5 becomes "0.5". The application field reads the global
     * GlobalStringHolder value at call time, not a constructor argument, so it reflects whatever
     * was stored there last.
     */
    fun collectSignals() = SignalsData(
        application = ApplicationData(GlobalStringHolder.value),
        audio = AudioData(hardwareInfo.volumeRatio.toString()),
        battery = BatteryData(batteryInfo.getBatteryLevel().toString(), batteryInfo.getChargingState()),
        bluetooth = BlueToothData(bluetoothInfo.isBluetoothEnabled()),
        cpuCount = cpuInfo.getCpuCount(),
        androidId = deviceInfo.getAndroidId(),
        ipAddress = deviceInfo.getIpAddress(),
        isEmulator = deviceInfo.isEmulator(),
        networkCountry = localeInfo.getNetworkCountryIso(),
        currencyCode = localeInfo.getCurrencyCode(),
        currencySymbol = localeInfo.getCurrencySymbol(),
        language = localeInfo.getLanguage(),
        timeZoneId = localeInfo.getTimeZoneId(),
        timeZoneName = localeInfo.getTimeZoneName(),
        usesMetricSystem = localeInfo.usesMetricSystem(),
        bootTime = hardwareInfo.bootTimeSeconds,
        orientation = hardwareInfo.orientation,
        screenBrightness = hardwareInfo.screenBrightness,
        screenHeight = hardwareInfo.screenHeight,
        screenWidth = hardwareInfo.screenWidth,
        totalMemory = hardwareInfo.totalMemory,
        isPowerSaveEnabled = hardwareInfo.isPowerSaveEnabled,
        isMobileConnected = networkInfo.isMobileConnected(),
        isWifiConnected = networkInfo.isWifiConnected(),
        hasAccelerometer = sensorInfo.hasAccelerometer(),
        hasGyroscope = sensorInfo.hasGyroscope(),
        hasMagnetometer = sensorInfo.hasMagnetometer(),
        hasMotionDetector = sensorInfo.hasMotionDetector(),
        freeSpace = storageInfo.getFreeSpace(),
        totalSpace = storageInfo.getTotalSpace(),
        usedSpace = storageInfo.getUsedSpace(),
        simCountry = telephonyInfo.getSimCountryCode(),
        networkOperator = telephonyInfo.getNetworkOperatorName(),
        isSipPhone = telephonyInfo.isSipPhone(),
    )
}
