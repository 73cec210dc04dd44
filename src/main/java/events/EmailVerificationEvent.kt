/*
 * payload is rebuilt on every call from the wrapped state: the state's toJson form, plus a limit
 * that is present only for AttemptsExhausted and null otherwise.
 */
package events

import analytics.Event
import app.analytics.events.Event as StepState
import com.bravirex.sdk_components.analytics.events.email.EmailVerificationAnalyticsEventData
import kotlinx.serialization.serializer

/**
 * Reports an email step state as "emailVerification"; an attempts-exhausted state also carries
 * its attempt limit.
 */
internal class EmailVerificationEvent(private val data: StepState) : Event<EmailVerificationAnalyticsEventData>(
    "emailVerification",
    serializer<EmailVerificationAnalyticsEventData>()
) {
    override fun payload() = EmailVerificationAnalyticsEventData(data.toJson(), (data as? AttemptsExhausted)?.limit)
}
