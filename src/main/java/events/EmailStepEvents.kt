package events

import app.analytics.events.StateEvent

/** The address was refused locally before submitting. */
class InvalidEmailEvent : StateEvent("invalidEmail")

/** The user went on to enter the code sent to the address. */
class EmailSentEvent : StateEvent("emailSent")

/** A complete code was entered. */
class CodeEntered : StateEvent("codeEntered")

/** The code attempts ran out at [limit]. */
class AttemptsExhausted(val limit: Int) : StateEvent("attemptsExhausted")
