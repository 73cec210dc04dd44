package app.location.data

/**
 * lat, long and accuracyInMeter stay null when location is unknown; id and provider name the fix
 * and the provider that gave it, when known.
 */
data class LocationInfo(
    val id: String? = null,
    val provider: String? = null,
    val lat: Double? = null,
    val long: Double? = null,
    val accuracyInMeter: Float? = null,
    val browser: String? = null,
    val device: String,
    val locationUpdateTime: Long,
    val platform: String,
    val version: String,
)
