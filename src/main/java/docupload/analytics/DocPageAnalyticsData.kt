/*
 * Holds one document page's details for upload analytics; DocumentUploadEvent copies each field
 * into its payload, turning isFrontSide into a page id.
 */
package docupload.analytics

import com.bravirex.sdk_components.analytics.events.document.DocumentCountryAnalyticsData

public class DocPageAnalyticsData(
    public val isFrontSide: Boolean,
    public val documentType: String,
    public val documentName: String?,
    public val pages: Int?,
    public val documentSubtype: String?,
    public val region: String?,
    public val countryData: DocumentCountryAnalyticsData?,
)
