/*
 * Holds one decoded verification input entry; every field defaults to null, so keys missing from
 * the JSON still decode.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.Serializable

@Serializable
internal data class VerificationDataResponse(
    val inputId: String? = null,
    val documentType: String? = null,
    val isBackPageOptional: Boolean? = null
)
