package com.bravirex.sdk_components.feature_data.document.data.remote.model

import kotlinx.serialization.Serializable

/**
 * The server's verdict data for an uploaded document.
 */
@Serializable
data class DocUploadResponse(val countrySupportsNfc: Boolean? = null)
