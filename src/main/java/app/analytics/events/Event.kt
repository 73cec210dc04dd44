package app.analytics.events

import kotlinx.serialization.json.JsonElement

/**
 * Base class for analytics events.
 * Each event knows how to serialize itself to JSON.
 */
abstract class Event {
    /**
     * Subclasses decide the shape: StateEvent gives a bare string, DataEvent whatever its
     * serializer produces.
     */
    abstract fun toJson(): JsonElement
}
