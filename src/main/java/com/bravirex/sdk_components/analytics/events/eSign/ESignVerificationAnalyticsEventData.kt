/*
 * Serializable analytics payload for e-sign verification, holding upload state as raw JSON, a
 * document count and an optional error.
 */
package com.bravirex.sdk_components.analytics.events.eSign

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The errorMessage property is read and written under the JSON key "message".
 */
@Serializable
data class ESignVerificationAnalyticsEventData(
    val uploadState: JsonElement,
    val documentsToSignCount: Int,
    @SerialName("message")
    val errorMessage: String?,
)
