package app.location.data

/**
 * lat, long and accuracyInMeter stay null when location is unknown.
 */
data class LocationInfo(
    val lat: Double? = null,
    val long: Double? = null,
    val accuracyInMeter: Float? = null,
    val browser: String? = null,
    val device: String,
    val locationUpdateTime: Long,
    val platform: String,
    val version: String,
)
