/*
 * Builds the "documentUpload" analytics event: the upload state, a group number and optional page
 * data are flattened into a DocumentVerificationEventDescription. That description is handed to
 * the Event base together with its serializer.
 */
package docupload.analytics

import analytics.Event
import com.bravirex.sdk_components.analytics.events.document.DocumentVerificationEventDescription
import kotlinx.serialization.serializer
import app.analytics.events.Event as UploadState

public class DocumentUploadEvent(
    private val uploadState: UploadState,
    private val group: Int = 0,
    private val pageData: DocPageAnalyticsData? = null,
) : Event<DocumentVerificationEventDescription>(EVENT_NAME, serializer<DocumentVerificationEventDescription>()) {

    override fun payload(): DocumentVerificationEventDescription {
        // Without pageData every page field is null, yet pageId still comes out "back", because
        // only isFrontSide == true yields "front"; group defaults to 0.
        return DocumentVerificationEventDescription(
            uploadState = uploadState.toJson(),
            group = group,
            documentType = pageData?.documentType,
            documentName = pageData?.documentName,
            pages = pageData?.pages,
            region = pageData?.region,
            pageId = if (pageData?.isFrontSide == true) "front" else "back",
            documentSubtype = pageData?.documentSubtype,
            country = pageData?.countryData,
        )
    }

    private companion object {
        private const val EVENT_NAME = "documentUpload"
    }
}
