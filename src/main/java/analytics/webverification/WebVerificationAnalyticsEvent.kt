/*
 * Adapts an app analytics event into a typed Event by passing the verification type and a
 * WebVerificationAnalyticsEventData serializer to the base Event.
 */
package analytics.webverification

import analytics.Event
import com.bravirex.sdk_components.analytics.events.webVerification.WebVerificationAnalyticsEventData
import kotlinx.serialization.serializer

internal class WebVerificationAnalyticsEvent(
    verificationType: String,
    private val analyticsEvent: app.analytics.events.Event
) : Event<WebVerificationAnalyticsEventData>(
    verificationType,
    serializer<WebVerificationAnalyticsEventData>()
) {
    /**
     * Converts the wrapped event to JSON on every call.
     */
    override fun payload(): WebVerificationAnalyticsEventData =
        WebVerificationAnalyticsEventData(analyticsEvent.toJson())
}
