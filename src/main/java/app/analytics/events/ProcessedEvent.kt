/*
 * Marks the processed state, serialized as the capitalized JSON string "Processed".
 */
package app.analytics.events

class ProcessedEvent : StateEvent("Processed")
