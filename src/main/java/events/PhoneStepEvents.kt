package events

import app.analytics.events.StateEvent

/** An SMS code was requested for a number of the country [countryCode]. */
class SmsRequestedEvent(val countryCode: String) : StateEvent("smsRequested")

/** The number typed for the country [countryCode] was refused before sending. */
class InvalidPhoneEvent(val countryCode: String) : StateEvent("invalidPhone")

/** Another SMS code was requested from the code screen. */
class SmsResendEvent : StateEvent("smsResend")

/** The server refused the SMS code after [attempts] local attempts. */
class TooManyAttemptsEvent(val attempts: Int) : StateEvent("tooManyAttempts")
