package app.analytics.events

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Base class for simple state events.
 * Serializes as a plain JSON string.
 */
abstract class StateEvent(private val state: String) : Event() {
    /**
     * The whole event is one JSON string primitive, for example "loaded" for LoadedEvent.
     */
    override fun toJson(): JsonElement = JsonPrimitive(state)
}
