/*
 * Consumes each Event as it changes and calls handler only on its first read. A null payload is
 * skipped too, because ?.let cannot tell it apart from a handled event.
 */
package event

import androidx.lifecycle.Observer

/**
 * Observes LiveData of [Event]s and hands each value to [handler] once; values already handled
 * (for example replayed to a new observer after recreation) are skipped.
 */
class EventObserver<T>(private val handler: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(handler)
    }
}
