package analytics

/**
 * Events logged before setTrackers reach no tracker and are dropped.
 */
fun <T: Any> log(event: Event<T>) {
    EventBus.publish(event)
}

/**
 * The facade the screens log their analytics events through.
 */
object EventLogger {
    fun <T : Any> log(event: Event<T>) = analytics.log(event)
}
