/*
 * Builds LocationInfo records stamped with the platform value android plus the given device name,
 * OS version and update time. The Location extension also copies provider, latitude, longitude and
 * accuracy, while the empty builder leaves them null.
 */
package app.location.data

import android.location.Location

/**
 * Create instance of [LocationInfo] when location is unknown
 */
fun createEmptyLocationData(
    deviceName: String,
    osVersion: String,
    locationUpdateTime: Long,
) = LocationInfo(
    device = deviceName,
    platform = ANDROID_SYSTEM,
    version = osVersion,
    locationUpdateTime = locationUpdateTime,
)

/**
 * Create instance of [LocationInfo] from android [Location]
 */
fun Location.fromLocation(
    deviceName: String,
    osVersion: String,
    locationUpdateTime: Long,
): LocationInfo = LocationInfo(
    provider = provider,
    lat = latitude,
    long = longitude,
    accuracyInMeter = accuracy,
    device = deviceName,
    platform = ANDROID_SYSTEM,
    version = osVersion,
    locationUpdateTime = locationUpdateTime,
)

/**
 * Shared by both builders, so every record made here reports the same platform.
 */
private const val ANDROID_SYSTEM = "android"
