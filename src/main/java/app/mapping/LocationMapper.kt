package app.mapping

import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceFlowData
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.socket.response.join_room.LocationAccuracyParams

fun LocationAccuracyParams.mapLocationStep(): LocationIntelligenceStep {
    // params is always true here. Accuracy and timeout pass through unchanged from the response.
    val flowData = LocationIntelligenceFlowData(
        params = true,
        accuracy = locationAccuracy,
        timeoutSeconds = timeOutInSeconds
    )
    return LocationIntelligenceStep(flowData)
}
