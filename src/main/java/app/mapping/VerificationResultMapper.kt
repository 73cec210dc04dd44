/*
 * Maps a VerificationResultResponse to a VerificationResult. A missing group becomes 0,
 * errorResponse feeds both errorMessage and connectionError, and connectionMeta is created only
 * when verificationData is present.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.socket.response.join_room.VerificationResultResponse
import model.ConnectionMeta
import model.VerificationResult
import kotlinx.serialization.json.Json

internal fun VerificationResultResponse.toVerificationResult(json: Json): VerificationResult {
    return VerificationResult(
        id = this.id,
        group = this.group ?: 0,
        errorMessage = this.errorResponse?.parseErrorDetails(json)?.message,
        optional = this.optional,
        connectionMeta = this.verificationData?.let { ConnectionMeta(inputId = it.inputId) },
        connectionError = this.errorResponse?.mapErrorInfo(json),
    )
}
