/*
 * Defines the "esign" analytics event, whose payload bundles the upload state as JSON, how many
 * documents await signing, and an optional error message.
 */
package app.analytics.events2

import analytics.Event as BaseEvent
import app.analytics.events.Event
import com.bravirex.sdk_components.analytics.events.eSign.ESignVerificationAnalyticsEventData
import kotlinx.serialization.serializer

class ESignVerificationEvent(
    private val uploadState: Event,
    private val documentsToSignCount: Int,
    private val errorMessage: String? = null
) : BaseEvent<ESignVerificationAnalyticsEventData>(
    "esign",
    serializer<ESignVerificationAnalyticsEventData>()
) {
    /**
     * Built fresh on each call, with errorMessage left null unless the caller passed one.
     */
    override fun payload(): ESignVerificationAnalyticsEventData =
        ESignVerificationAnalyticsEventData(
            uploadState.toJson(),
            documentsToSignCount,
            errorMessage
        )
}
