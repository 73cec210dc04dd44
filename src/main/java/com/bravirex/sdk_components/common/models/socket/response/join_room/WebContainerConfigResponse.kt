/*
 * Holds web container settings decoded by kotlinx.serialization from camelCase JSON keys, with
 * order left null when absent.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if inputId, iconUri, retrievingUri or translationUri is missing, because only
 * order has a default.
 */
@Serializable
internal data class WebContainerConfigResponse constructor(
    @SerialName("inputId")
    val inputID: String,
    @SerialName("iconUri")
    val iconURI: String,
    @SerialName("retrievingUri")
    val retrievingURI: String,
    @SerialName("translationUri")
    val translationURI: String,
    @SerialName("order")
    val order: String? = null
)
