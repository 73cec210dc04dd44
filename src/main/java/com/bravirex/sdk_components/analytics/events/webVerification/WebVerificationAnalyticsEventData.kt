/*
 * Wraps an arbitrary JSON tree, so uploadState is embedded as-is, in any shape, when serialized.
 */
package com.bravirex.sdk_components.analytics.events.webVerification

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class WebVerificationAnalyticsEventData(private val uploadState: JsonElement)
