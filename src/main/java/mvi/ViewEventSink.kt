/*
 * Accepts view events, optionally on a given coroutine scope. The defaults helper sends with no
 * scope, relying on the null default.
 */
package mvi

import kotlinx.coroutines.CoroutineScope

interface ViewEventSink<E : Any> {
    object ViewEventSinkDefaults {
        fun <E: Any> send(
            sink: ViewEventSink<E>,
            viewEvent: E
        ) {
            sink.pushEvent(viewEvent)
        }
    }

    fun pushEvent(viewEvent: E, coroutineScope: CoroutineScope? = null)
}
