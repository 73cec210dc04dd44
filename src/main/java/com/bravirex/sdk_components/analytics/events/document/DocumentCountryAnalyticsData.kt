/*
 * Describes a document's country for analytics: code, name, dialing code and whether it is
 * unsupported.
 */
package com.bravirex.sdk_components.analytics.events.document

import kotlinx.serialization.Serializable

@Serializable
class DocumentCountryAnalyticsData(
    private val code: String,
    private val name: String,
    private val dialingCode: Int,
    private val unSupported: Boolean
)
