/*
 * Serializable phone verification analytics payload: a raw JSON upload state, plus country code
 * and code retry count that default to null.
 */
package com.bravirex.sdk_components.analytics.events.phone

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class PhoneVerificationAnalyticsEventData(
    private val uploadState: JsonElement,
    private val countryCode: String? = null,
    private val codeRetriesCount: Int? = null
)
