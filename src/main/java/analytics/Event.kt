package analytics

import serialization.Serializer

abstract class Event<T : Any>(
    val name: String,
    val serializer: Serializer<T>
) {
    /**
     * Value to be encoded with this event's serializer; must be non-null.
     */
    abstract fun payload(): T
}
