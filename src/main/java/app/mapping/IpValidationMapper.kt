/*
 * Builds the IP validation model from the response's allowed regions, skipping regions without a
 * country and giving an empty list when none are sent.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.ip_validation.IpValidation
import com.bravirex.sdk_components.common.models.socket.response.join_room.IpValidationResponse

fun IpValidationResponse.mapIpValidation(): IpValidation {
    return IpValidation(
        allowedRegions = allowedRegions?.mapNotNull { it.country } ?: emptyList()
    )
}
