package analytics

/**
 * Events logged before setTrackers reach no tracker and are dropped.
 */
fun <T: Any> log(event: Event<T>) {
    EventBus.publish(event)
}
