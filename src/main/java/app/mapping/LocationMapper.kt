/*
 * Builds the location intelligence step from the response's location accuracy parameters, keeping
 * the timeout in seconds as received.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceFlowData
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.socket.response.join_room.LocationAccuracyParams

fun LocationAccuracyParams.mapLocationStep(): LocationIntelligenceStep {
    // The mandatory flag, accuracy and timeout pass through unchanged from the response.
    val flowData = LocationIntelligenceFlowData(
        isMandatory = isLocationFlowMandatory,
        accuracy = locationAccuracy,
        locationTimeOut = timeOutInSeconds
    )
    return LocationIntelligenceStep(flowData)
}
