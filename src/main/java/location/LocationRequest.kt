/*
 * Converts a LocationInfo into a location-intelligence request body. It stamps the body with the
 * current time, a fixed android platform tag and an empty geolocation method.
 */
package location

import com.bravirex.sdk_components.feature_data.location.domain.model.LocationIntelligenceData
import com.bravirex.sdk_components.feature_data.location.domain.model.LocationIntelligenceRequestBody
import app.location.data.LocationInfo

internal fun LocationInfo.toRequestBody(): LocationIntelligenceRequestBody {
    return LocationIntelligenceRequestBody(
        locationIntelligenceData = LocationIntelligenceData(
            location = this.id,
            latitude = this.lat?.toFloat(),
            longitude = this.long?.toFloat(),
            locationProvider = this.provider,
            accuracy = this.accuracyInMeter,
            snapshotTime = System.currentTimeMillis(),
            platform = "android",
            geolocationMethod = ""
        )
    )
}
