/*
 * Converts socket input responses into clean Input models. It derives a processing status from the
 * numeric status code and maps any attached error with the caller's Json.
 */
package app.mapping

import app.upload.status.ProcessingStatus
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.input.InputData
import com.bravirex.sdk_components.common.models.clean.input.InputDataPages
import com.bravirex.sdk_components.common.models.socket.response.join_room.InputResponse
import kotlinx.serialization.json.Json

fun InputResponse.mapInput(json: Json) = Input(
    inputId = id,
    status = statusCode.let {
        // Only 200 means success and only 100 means in progress; any other code, for example 404,
        // counts as an error.
        when (it) {
            200 -> ProcessingStatus.SUCCESS
            100 -> ProcessingStatus.IN_PROGRESS
            else -> ProcessingStatus.ERROR
        }
    },
    group = group,
    inputData = data?.let {
        // A missing pages object or collecting flag is treated as not collecting.
        InputData(
            InputDataPages(it.pages?.isCollecting ?: false),
            it.countryCode
        )
    },
    error = error?.mapInputError(json)
)

fun List<InputResponse>.mapInputs(json: Json) = map { it.mapInput(json) }
