/*
 * Maps both the Input model and the raw socket JSON to the same shape. Data is always absent, and
 * an error appears only when the source has one.
 */
package requests

import app.mapping.JsonInputMapper
import app.verification3.VerificationError as VerificationErrorType
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.ErrorDetails
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import model.ApiResult
import org.json.JSONObject

/**
 * The connection-data input's result: no error when the connection is clear; otherwise its error
 * with the restriction details, where the server's retry flag leaves one more try.
 */
internal class ConnectionDataVerifier : JsonInputMapper<String>() {

    /**
     * From the model, isOptional takes the place of the JSON retry flag.
     */
    override fun parseInput(input: Input): ApiResult<String> = ApiResult(
        error = input.error?.let { restrictionError(it.code, it.isOptional) }
    )

    /**
     * A JSON error without code gives an empty string, and without retry gives false, which leaves
     * zero tries.
     */
    override fun parseJson(obj: JSONObject): ApiResult<String> = ApiResult(
        error = obj.optJSONObject("error")?.let { restrictionError(it.optString("code"), it.optBoolean("retry")) }
    )
}

internal fun restrictionError(code: String?, retry: Boolean) = VerificationError(
    VerificationErrorType.fromId(code),
    restrictionDetails(retry)
)

/**
 * For example, retry true gives optional true with triesCount 1; retry false gives optional false
 * with triesCount 0.
 */
internal fun restrictionDetails(retry: Boolean) =
    ErrorDetails.RestrictionErrorDetails(optional = retry, triesCount = if (retry) 1 else 0)
