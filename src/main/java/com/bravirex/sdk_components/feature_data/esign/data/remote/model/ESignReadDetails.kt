/*
 * Records when one document, identified by its id, was read.
 */
package com.bravirex.sdk_components.feature_data.esign.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class ESignReadDetails(
    val documentId: String? = null,
    val readAt: String? = null,
)
