/*
 * Takes the error code from either the Input model or the raw JSON's error object and maps it
 * through fromId. Data is always null because the type is Nothing.
 */
package selfie

import app.mapping.JsonInputMapper
import app.verification3.VerificationError as ErrorCode
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import model.ApiResult
import org.json.JSONObject

/**
 * Verdict of an uploaded selfie: the error code the server gives the input, or success when it
 * gives none.
 */
class SelfieUploadVerifier : JsonInputMapper<Nothing>() {
    override fun parseInput(input: Input): ApiResult<Nothing> =
        ApiResult(error = input.error?.let { VerificationError(ErrorCode.fromId(it.code)) })

    /**
     * A JSON error with no code passes an empty string to fromId.
     */
    override fun parseJson(obj: JSONObject): ApiResult<Nothing> =
        ApiResult(error = obj.optJSONObject("error")?.let { VerificationError(ErrorCode.fromId(it.optString("code"))) })
}
