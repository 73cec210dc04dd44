/*
 * Maps one DocPage to DocPageAnalyticsData in a single pass, taking the side from the page and
 * everything else from its document.
 */
package docupload.analytics

import com.bravirex.sdk_components.analytics.events.document.DocumentCountryAnalyticsData
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.NationalId

/**
 * The page's side, document, subtype, region and country as the upload event reports them.
 */
fun DocPage<*>.toDocPageAnalyticsData(): DocPageAnalyticsData {
    // The name is set only for custom documents and the subtype only for national IDs. Other
    // document kinds report both as null.
    val doc = document
    return DocPageAnalyticsData(
        isFrontSide = isFrontSide,
        documentType = doc.id,
        documentName = (doc as? CustomDoc)?.title,
        pages = doc.pagesCount,
        documentSubtype = (doc as? NationalId)?.documentSubtypeTitle,
        region = doc.region,
        countryData = doc.country?.let {
            // The last argument is the negation of isSupported, so a supported country reports
            // false. A document without a country reports no country data.
            DocumentCountryAnalyticsData(it.code, it.name, it.dialingCode, !it.isSupported)
        },
    )
}
