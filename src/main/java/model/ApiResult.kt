package model

import com.bravirex.sdk_components.common.models.clean.verification.VerificationError

/**
 * Outcome of a verified input: the parsed data, the error, or both when the server sent both.
 */
data class ApiResult<out T>(
    val data: T? = null,
    val error: VerificationError? = null
)

/**
 * The same result with [label] as its data, e.g. the address a code was sent to.
 */
fun ApiResult<String>.withLabel(label: String): ApiResult<String> = copy(data = label)
