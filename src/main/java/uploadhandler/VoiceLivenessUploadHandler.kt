/*
 * Turns the server's answer to a voice video upload into an ApiResult that carries no data, only
 * an optional error: parseInput reads an already parsed Input, and parseJson reads the raw JSON
 * reply.
 */
package uploadhandler

import app.mapping.JsonInputMapper
import app.verification3.VerificationError as ErrorCode
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.ErrorDetails
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import model.ApiResult
import org.json.JSONObject

/**
 * Verdict of an uploaded voice video. A refused video's error may carry new digits to read
 * ("details.text"), kept as the error's details.
 */
class VoiceLivenessUploadHandler : JsonInputMapper<Nothing>() {
    /**
     * An error from an Input yields only the mapped code, with no details attached.
     */
    override fun parseInput(input: Input): ApiResult<Nothing> =
        ApiResult(error = input.error?.let { VerificationError(ErrorCode.fromId(it.code)) })

    override fun parseJson(obj: JSONObject): ApiResult<Nothing> =
        ApiResult(error = obj.optJSONObject("error")?.let {
            // A missing or empty details.text gives null, so the error details then carry no text.
            val text = it.optJSONObject("details")?.optString("text")?.takeIf(String::isNotEmpty)
            VerificationError(ErrorCode.fromId(it.optString("code")), ErrorDetails.ElneTixErrorDetails(text))
        })
}
