/*
 * Holds name and payload pairs in a lock-free queue. A sender reads the head with peek and removes
 * it separately, so the head stays queued until remove is called.
 */
package app.events

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Events waiting to be sent, first in first out; safe to use from several threads.
 */
class EventQueue<T> {
    class QueuedEvent<T>(val eventName: String, val payload: T)

    private val queue = ConcurrentLinkedQueue<QueuedEvent<T>>()

    fun add(eventName: String, payload: T) {
        queue.add(QueuedEvent(eventName, payload))
    }

    fun isEmpty() = queue.isEmpty()

    /**
     * element throws NoSuchElementException on an empty queue, so callers check isEmpty first.
     */
    fun peek(): QueuedEvent<T> = queue.element()

    fun remove() {
        queue.remove()
    }
}
