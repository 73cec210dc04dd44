/*
 * Serializable payload reporting the current audio output volume as an optional string.
 */
package com.bravirex.sdk_components.common.models.api.request.signals

import kotlinx.serialization.Serializable

@Serializable
data class AudioData(
    private val currentAudioOutputVolume: String? = null
)
