/*
 * Receives each event the bus publishes, whatever its payload type.
 */
package analytics

interface Tracker {
    fun <T:Any> track(event: Event<T>)
}
