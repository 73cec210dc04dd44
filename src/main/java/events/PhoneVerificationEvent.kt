/*
 * Builds the phoneVerification payload from a single wrapped state each time payload is called.
 */
package events

import analytics.Event
import app.analytics.events.Event as StepState
import com.bravirex.sdk_components.analytics.events.phone.PhoneVerificationAnalyticsEventData
import kotlinx.serialization.serializer

/**
 * Reports a phone step state as "phoneVerification"; the payload carries the country code of an
 * SMS request or invalid number, and the attempt count of a too-many-attempts state.
 */
internal class PhoneVerificationEvent(private val state: StepState) : Event<PhoneVerificationAnalyticsEventData>(
    "phoneVerification",
    serializer<PhoneVerificationAnalyticsEventData>()
) {
    /**
     * Only SmsRequestedEvent and InvalidPhoneEvent fill in the country code, and only
     * TooManyAttemptsEvent fills in the attempts. For example, SmsResendEvent gives its JSON state
     * with both values null.
     */
    override fun payload() = PhoneVerificationAnalyticsEventData(
        state.toJson(),
        when (state) {
            is SmsRequestedEvent -> state.countryCode
            is InvalidPhoneEvent -> state.countryCode
            else -> null
        },
        (state as? TooManyAttemptsEvent)?.attempts
    )
}
