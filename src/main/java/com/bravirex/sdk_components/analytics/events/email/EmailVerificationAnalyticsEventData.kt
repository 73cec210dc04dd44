/*
 * Serializable analytics payload for email verification, holding upload state as raw JSON.
 */
package com.bravirex.sdk_components.analytics.events.email

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The retry count defaults to null when it is not given.
 */
@Serializable
data class EmailVerificationAnalyticsEventData(
    val uploadState: JsonElement,
    val codeRetriesCount: Int? = null,
)
