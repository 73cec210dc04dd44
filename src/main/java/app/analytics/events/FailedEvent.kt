package app.analytics.events

import com.bravirex.sdk_components.analytics.events.uploadState.FailedData
import kotlinx.serialization.serializer

/**
 * Event that tracks upload failures.
 * Serializes with error details.
 */
class FailedEvent(
    private val errorCode: String,
    private val errorMessage: String?,
    private val retryCount: Int
) : DataEvent<FailedData>(serializer()) {

    /**
     * Arguments are positional: the "failed" tag, then code, retry count, and a message that may
     * be null.
     */
    override fun createData() = FailedData("failed", errorCode, retryCount, errorMessage)

    
}
