/*
 * Marks the started state and serializes as the JSON string "started".
 */
package app.analytics.events

class StartedEvent : StateEvent("started")
