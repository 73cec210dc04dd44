package app.analytics.events

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Base class for events that carry structured data.
 * Provides JSON serialization infrastructure using kotlinx.serialization.
 */
abstract class DataEvent<T>(
    private val serializer: KSerializer<T>
) : Event() {

    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
    }

    /**
     * Builds the data on every call through createData, so the JSON reflects the subclass fields
     * at serialization time.
     */
    override fun toJson(): JsonElement = json.encodeToJsonElement(serializer, createData())

    abstract fun createData(): T
}
