package app.verification3

import com.bravirex.sdk_components.common.models.clean.DocMetadata
import com.bravirex.sdk_components.common.models.clean.DocMetadataDto

/**
 * A mapper for document metadata from clean to data models
 */
public fun DocMetadata.toDto(): DocMetadataDto? {
    // Returns null rather than a DTO without a country code. Callers must handle that null.
    return if (this.countryCode == null) {
        null
    } else {
        DocMetadataDto(
            countryCode = this.countryCode,
        )
    }
}
