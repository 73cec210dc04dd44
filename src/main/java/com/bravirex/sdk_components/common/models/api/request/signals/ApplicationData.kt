/*
 * Serializable request payload holding an optional application version string.
 */
package com.bravirex.sdk_components.common.models.api.request.signals

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationData(
    private val version: String? = null
)
