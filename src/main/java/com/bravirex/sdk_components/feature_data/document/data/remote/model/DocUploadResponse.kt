package com.bravirex.sdk_components.feature_data.document.data.remote.model

import kotlinx.serialization.Serializable

/**
 * The "data" of the server's result for an uploaded document.
 */
@Serializable
data class DocUploadResponse(
    val inputId: String? = null,
    val documentType: String? = null,
    val isBackPageOptional: Boolean? = null,
    val countrySupportsNfc: Boolean? = null
)
