/*
 * Serializable payload holding optional battery level and state, both kept as strings.
 */
package com.bravirex.sdk_components.common.models.api.request.signals

import kotlinx.serialization.Serializable

@Serializable
data class BatteryData(
    private val level: String? = null,
    private val state: String? = null
)
