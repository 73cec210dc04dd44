/*
 * Judges a response by its status code on the Input path and by an optional "error" object on the
 * JSON path. Neither path ever produces data.
 */
package app.verification.parser

import app.mapping.JsonInputMapper
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import app.verification3.VerificationError as ErrorCode
import model.ApiResult
import org.json.JSONObject

/**
 * Same status rule as StatusCodeVerifier: only code 200 from the status succeeds, and everything else
 * maps to ErrorCode.OTHER.
 */
class StatusCodeFallbackVerifier : JsonInputMapper<Nothing>() {
    override fun parseInput(input: Input): ApiResult<Nothing> {
        return ApiResult(
            error = if (input.status?.code == 200) null else VerificationError(ErrorCode.OTHER)
        )
    }

    override fun parseJson(obj: JSONObject): ApiResult<Nothing> {
        // An absent "error" object leaves the error null, which means success. When "code" is
        // missing, optString passes an empty string to fromId.
        val errorObj = obj.optJSONObject("error")
        return ApiResult(
            error = errorObj?.let { VerificationError(ErrorCode.fromId(it.optString("code"))) }
        )
    }
}
