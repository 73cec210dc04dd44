package location

import com.bravirex.sdk_components.feature_data.location.domain.model.LocationIntelligenceData
import com.bravirex.sdk_components.feature_data.location.domain.model.LocationIntelligenceRequestBody
import geolocation.LocationInfo

/**
 * Coordinates become Float, which keeps about 7 significant digits; null stays null. snapshotTime
 * is when this body is built, in epoch ms, not the fix time.
 */
internal fun LocationInfo.toRequestBody(): LocationIntelligenceRequestBody {
    return LocationIntelligenceRequestBody(
        locationIntelligenceData = LocationIntelligenceData(
            location = this.id,
            latitude = this.latitude?.toFloat(),
            longitude = this.longitude?.toFloat(),
            locationProvider = this.provider,
            accuracy = this.accuracy,
            snapshotTime = System.currentTimeMillis(),
            platform = "android",
            geolocationMethod = ""
        )
    )
}
