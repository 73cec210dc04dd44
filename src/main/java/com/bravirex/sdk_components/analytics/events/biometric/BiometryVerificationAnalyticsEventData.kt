/*
 * Holds a biometric check's upload state, kept as raw JSON, and its biometry type.
 */
package com.bravirex.sdk_components.analytics.events.biometric

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class BiometryVerificationAnalyticsEventData(
    private val uploadState: JsonElement,
    private val biometryType: String
)
