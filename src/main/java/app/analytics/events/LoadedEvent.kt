/*
 * Marks the loaded state and serializes as the JSON string "loaded".
 */
package app.analytics.events

class LoadedEvent : StateEvent("loaded")
