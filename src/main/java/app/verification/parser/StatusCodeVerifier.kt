package app.verification.parser

import app.mapping.JsonInputMapper
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import app.verification3.VerificationError as ErrorCode
import model.ApiResult
import org.json.JSONObject

/**
 * Treats a 200 status from the input as success; any other code, or no status at all, becomes an
 * OTHER error.
 */
class StatusCodeVerifier : JsonInputMapper<Nothing>() {
    override fun parseInput(input: Input): ApiResult<Nothing> {
        return ApiResult(
            error = if (input.status?.code == 200) null else VerificationError(ErrorCode.OTHER)
        )
    }

    /**
     * No "error" object means success; this verifier never returns data.
     */
    override fun parseJson(obj: JSONObject): ApiResult<Nothing> {
        val error = obj.optJSONObject("error")
        return ApiResult(
            error = error?.let { VerificationError(ErrorCode.fromId(it.optString("code"))) }
        )
    }
}
