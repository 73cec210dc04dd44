/*
 * Maps verification responses for string input to ApiResult objects in which only the error field
 * is set.
 */
package verification2

import app.mapping.JsonInputMapper
import app.verification3.VerificationError as ErrorCode
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import org.json.JSONObject
import model.ApiResult

internal class StringVerificationHandler : JsonInputMapper<String>() {

    override fun parseInput(input: Input): ApiResult<String> {
        return ApiResult(
            error = when (input.inputData) {
                // Missing input data becomes an OTHER error; any present value yields a result
                // without error.
                null -> VerificationError(ErrorCode.OTHER)
                else -> null
            }
        )
    }

    override fun parseJson(obj: JSONObject): ApiResult<String> {
        return ApiResult(
            error = obj.optJSONObject("error")?.let {
                // Only an error object in the JSON produces an error; its code string is mapped
                // through fromId.
                VerificationError(ErrorCode.fromId(it.optString("code")))
            }
        )
    }
}
