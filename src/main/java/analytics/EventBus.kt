/*
 * Fans each published event out to every registered tracker, in list order.
 */
package analytics

object EventBus {
    private val trackers = mutableListOf<Tracker>()

    fun <T:Any> publish(event: Event<T>){
        trackers.forEach { it.track(event) }
    }
    /**
     * Replaces the list rather than appending.
     */
    fun setTrackers(trackers: List<Tracker>) {
        this.trackers.clear()
        this.trackers.addAll(trackers)
    }
}
