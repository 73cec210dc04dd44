/*
 * Builds an ApiResult of DocUploadResponse in two ways. The Input path only checks that input data
 * is present. The JSON path decodes the "data" object with kotlinx.serialization and maps the code
 * of any "error" object through ErrorCode.fromId.
 */
package app.verification.parser

import app.mapping.JsonInputMapper
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import com.bravirex.sdk_components.feature_data.document.data.remote.model.DocUploadResponse
import app.verification3.VerificationError as ErrorCode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import model.ApiResult
import org.json.JSONObject

class DocUploadVerifier : JsonInputMapper<DocUploadResponse>() {
    /**
     * Only checks that inputData is present; the result never carries a parsed DocUploadResponse from
     * this path.
     */
    override fun parseInput(input: Input): ApiResult<DocUploadResponse> =
        ApiResult(
            error = if (input.inputData == null) VerificationError(ErrorCode.OTHER) else null)

    override fun parseJson(obj: JSONObject): ApiResult<DocUploadResponse> {
        val data = obj.optJSONObject("data")?.let {
            // The org.json object is printed and reparsed because kotlinx decoding needs a
            // JsonElement. A mismatched shape throws here instead of producing an error result.
            val element = Json.parseToJsonElement(it.toString())
            Json.decodeFromJsonElement<DocUploadResponse>(element)
        }

        // Without data, only the error is returned, so an object that has neither key gives an
        // empty result.
        if (data == null) {
            val errorObj = obj.optJSONObject("error")
            return ApiResult(
                error = errorObj?.let { VerificationError(ErrorCode.fromId(it.optString("code"))) }
            )
        }
        val errorObj = obj.optJSONObject("error")
        return ApiResult(
            data,
            errorObj?.let { VerificationError(ErrorCode.fromId(it.optString("code"))) }
        )
    }
}
