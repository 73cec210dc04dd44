/*
 * Wire form of an input the verification holds, with an optional group, data and error. Only id
 * and statusCode are required, so a response that lacks either one fails to decode.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.Serializable

/**
 * An input the verification already holds. statusCode is 200 when done, 100 while in progress.
 */
@Serializable
data class InputResponse(
    val id: String,
    val statusCode: Int,
    val group: Int? = null,
    val data: InputDataResponse? = null,
    val error: ErrorResponse? = null
)

/**
 * countryCode is the country of the connection on the "connection-data" input.
 */
@Serializable
data class InputDataResponse(
    val pages: InputPagesResponse? = null,
    val countryCode: String? = null
)

@Serializable
data class InputPagesResponse(val isCollecting: Boolean? = null)
