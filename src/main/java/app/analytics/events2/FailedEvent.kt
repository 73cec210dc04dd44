/*
 * Marks the "failed" state as an analytics state event.
 */
package app.analytics.events2

import app.analytics.events.StateEvent

internal class FailedEvent : StateEvent("failed")
