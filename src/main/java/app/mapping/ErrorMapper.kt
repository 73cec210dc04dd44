/*
 * Converts socket error responses into InputError and ConnectionError models. Both mappers first
 * decode the optional raw details object through parseErrorDetails with the caller's Json. They
 * then fill in defaults: an empty code when none is given, and false when retry is missing.
 */
package app.mapping

import app.connection.ConnectionError
import app.connection.ConnectionErrorDetails
import com.bravirex.sdk_components.common.models.clean.input.InputError
import com.bravirex.sdk_components.common.models.clean.input.InputErrorDetail
import com.bravirex.sdk_components.common.models.socket.response.join_room.ErrorDetailsResponse
import com.bravirex.sdk_components.common.models.socket.response.join_room.ErrorResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

fun ErrorResponse.parseErrorDetails(jsonBuilder: Json): ErrorDetailsResponse? {
    // Details that are absent or are not a JSON object give null without any decode attempt.
    val obj = rawDetails as? JsonObject ?: return null
    val detailsJson = jsonBuilder.parseToJsonElement(obj.toString())
    return jsonBuilder.decodeFromJsonElement<ErrorDetailsResponse>(detailsJson)
}

/**
 * "restricted" is optional unless its type is "critical". "vpnDetected" is optional only when
 * retry is true. Every other code counts as optional.
 */
fun ErrorResponse.mapInputError(json: Json): InputError = parseErrorDetails(json).let { details ->
    InputError(
        code = code ?: "",
        optional = when (code) {
            "connectionData.restricted" -> type != "critical"
            "connectionData.vpnDetected" -> retry ?: false
            else -> true
        },
        inputErrorDetail = details?.let { InputErrorDetail(it.message, it.reason) }
    )
}

/**
 * Connection errors keep only the details message; the reason is dropped.
 */
fun ErrorResponse.mapErrorInfo(json: Json): ConnectionError = parseErrorDetails(json).let { details ->
    ConnectionError(
        code = code ?: "",
        retry = retry ?: false,
        details = details?.let { ConnectionErrorDetails(it.message) }
    )
}
