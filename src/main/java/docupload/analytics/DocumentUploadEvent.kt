package docupload.analytics

import app.analytics.events.Event
import com.bravirex.sdk_components.analytics.events.document.DocumentVerificationEventDescription
import kotlinx.serialization.serializer
import upload.UploadState

public class DocumentUploadEvent(
    private val uploadState: UploadState,
    private val group: Int = 0,
    private val pageData: DocPageAnalyticsData? = null,
) : Event<DocumentVerificationEventDescription>(EVENT_NAME, serializer<DocumentVerificationEventDescription>()) {

    /**
     * With no pageData every page field is null and side falls back to "back".
     */
    override fun payload(): DocumentVerificationEventDescription {
        return DocumentVerificationEventDescription(
            state = uploadState.toJson(),
            group = group,
            type = pageData?.documentType,
            name = pageData?.documentName,
            pages = pageData?.pages,
            region = pageData?.region,
            side = if (pageData?.isFrontSide == true) "front" else "back",
            subtype = pageData?.documentSubtype,
            countryData = pageData?.countryData,
        )
    }

    private companion object {
        private const val EVENT_NAME = "documentUpload"
    }
}
