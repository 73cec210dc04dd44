/*
 * Describes a document verification step for analytics, nesting the country data and keeping
 * upload state as raw JSON.
 */
package com.bravirex.sdk_components.analytics.events.document

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only uploadState and group are required, while every other field defaults to null so callers can
 * omit it.
 */
@Serializable
class DocumentVerificationEventDescription(
    private val uploadState: JsonElement,
    private val group: Int,
    private val documentType: String? = null,
    private val documentName: String? = null,
    private val pages: Int? = null,
    private val country: DocumentCountryAnalyticsData? = null,
    private val region: String? = null,
    private val pageId: String? = null,
    private val documentSubtype: String? = null
)
