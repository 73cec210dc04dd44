package events

import app.analytics.events.StateEvent

/**
 * Serializes to the plain JSON string "completed".
 */
class VerificationCompleted : StateEvent("completed")
