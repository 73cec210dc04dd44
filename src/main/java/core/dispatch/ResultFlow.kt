/*
 * Publishes each value wrapped in Event through a shared flow exposed read-only.
 */
package core.dispatch

import event.Event
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ResultFlow<T> {

    /**
     * Replays the last event to new collectors; emit suspends once slow collectors fill the
     * buffer.
     */
    private val flow = MutableSharedFlow<Event<T>>(1, 1, BufferOverflow.SUSPEND)

    fun getFlow() = flow.asSharedFlow()

    suspend fun emit(value: T) {
        flow.emit(Event(value))
    }

}
