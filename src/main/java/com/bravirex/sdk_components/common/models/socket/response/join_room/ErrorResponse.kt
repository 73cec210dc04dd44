/*
 * Wire form of an input error whose fields may all be absent and then decode as null. The
 * "details" key is read into rawDetails as-is, whatever JSON type it holds.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * An input error. The details are kept raw, since only an object holds an ErrorDetailsResponse.
 */
@Serializable
data class ErrorResponse(
    val code: String? = null,
    val type: String? = null,
    val retry: Boolean? = null,
    @SerialName("details") val rawDetails: JsonElement? = null
)

@Serializable
data class ErrorDetailsResponse(
    val message: String? = null,
    val reason: String? = null
)
