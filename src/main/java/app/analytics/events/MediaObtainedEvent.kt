package app.analytics.events

import com.bravirex.sdk_components.analytics.events.uploadState.MediaObtainedData
import kotlinx.serialization.serializer

/**
 * Event that tracks when media is obtained from camera or gallery.
 * Serializes with the source of the media.
 */
class MediaObtainedEvent(
    private val source: String
) : DataEvent<MediaObtainedData>(serializer()) {

    /**
     * Positional arguments: the fixed "mediaObtained" tag first, then the media source.
     */
    override fun createData() = MediaObtainedData("mediaObtained", source)

    
}
