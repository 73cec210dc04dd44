/*
 * Marks the skipped state and serializes as the JSON string "skipped".
 */
package app.analytics.events

class SkippedEvent : StateEvent("skipped")
