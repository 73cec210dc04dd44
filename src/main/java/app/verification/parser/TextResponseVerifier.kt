/*
 * Reports success or an error for a text response without ever filling its String data. The Input
 * path tests only whether inputData is present, and the JSON path tests only for an "error"
 * object.
 */
package app.verification.parser

import app.mapping.JsonInputMapper
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import app.verification3.VerificationError as ErrorCode
import model.ApiResult
import org.json.JSONObject

class TextResponseVerifier : JsonInputMapper<String>() {
    /**
     * Only a null inputData counts as failure; its contents are not inspected.
     */
    override fun parseInput(input: Input): ApiResult<String> {
        return ApiResult(
            error = if (input.inputData == null) VerificationError(ErrorCode.OTHER) else null
        )
    }

    override fun parseJson(obj: JSONObject): ApiResult<String> {
        // Any "error" object becomes a VerificationError through ErrorCode.fromId, whatever its
        // code.
        val errorObj = obj.optJSONObject("error")
        return ApiResult(
            error = errorObj?.let { VerificationError(ErrorCode.fromId(it.optString("code"))) }
        )
    }
}
