package events

import app.analytics.events.StateEvent

/**
 * Serializes to the plain JSON string "cancelled".
 */
class VerificationCancelled : StateEvent("cancelled")
