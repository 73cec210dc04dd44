package com.bravirex.sdk_components.common.models.api.request.signals

import kotlinx.serialization.Serializable

/**
 * The body of the device-signals request.
 */
@Serializable
data class SignalsDataBody(
    val verificationId: String,
    val signals: SignalsData
)

/**
 * What the device reports about itself for fraud checks. A value the device cannot give is null.
 */
@Serializable
data class SignalsData(
    val application: ApplicationData,
    val audio: AudioData,
    val battery: BatteryData,
    val bluetooth: BlueToothData,
    val cpuCount: Int,
    val androidId: String?,
    val ipAddress: String,
    val isEmulator: Boolean,
    val networkCountry: String?,
    val currencyCode: String?,
    val currencySymbol: String?,
    val language: String,
    val timeZoneId: String,
    val timeZoneName: String,
    val usesMetricSystem: Boolean?,
    val bootTime: Int,
    val orientation: String,
    val screenBrightness: Float?,
    val screenHeight: Int,
    val screenWidth: Int,
    val totalMemory: String,
    val isPowerSaveEnabled: Boolean,
    val isMobileConnected: Boolean,
    val isWifiConnected: Boolean,
    val hasAccelerometer: Boolean,
    val hasGyroscope: Boolean,
    val hasMagnetometer: Boolean,
    val hasMotionDetector: Boolean,
    val freeSpace: String?,
    val totalSpace: String?,
    val usedSpace: String?,
    val simCountry: String?,
    val networkOperator: String?,
    val isSipPhone: Boolean
)
