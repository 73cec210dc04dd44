/*
 * Serializable payload with an optional Bluetooth availability flag, serialized under the name
 * "available".
 */
package com.bravirex.sdk_components.common.models.api.request.signals

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlueToothData(
    @SerialName("available")
    private val isAvailable: Boolean?  = null
)
