/*
 * Serializable record pairing a name with the media's source string.
 */
package com.bravirex.sdk_components.analytics.events.uploadState

import kotlinx.serialization.Serializable

@Serializable
class MediaObtainedData(
    private val name: String,
    private val source: String,
)
