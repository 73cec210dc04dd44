/*
 * Pairs an event name and payload serializer with its payload.
 */
package analytics

import kotlinx.serialization.KSerializer

abstract class Event<T : Any>(
    val name: String,
    val serializer: KSerializer<T>
) {
    abstract fun payload(): T
}
