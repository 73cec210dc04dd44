/*
 * Request body for one location fix, encoded under the key "data". In the fix, only snapshotTime,
 * platform and geolocationMethod are required, so a fix with no coordinates still encodes.
 */
package com.bravirex.sdk_components.feature_data.location.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of the geolocation input: one location fix under "data".
 */
@Serializable
data class LocationIntelligenceRequestBody(
    @SerialName("data")
    val locationIntelligenceData: LocationIntelligenceData,
)

@Serializable
data class LocationIntelligenceData(
    val location: String? = null,
    val latitude: Float? = null,
    val longitude: Float? = null,
    val locationProvider: String? = null,
    val accuracy: Float? = null,
    val snapshotTime: Long,
    val platform: String,
    val geolocationMethod: String,
)
