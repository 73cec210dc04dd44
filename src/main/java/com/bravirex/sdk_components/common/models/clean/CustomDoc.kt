/*
 * A merchant-defined document fitted to the Document interface. Its own id serves as the upload
 * type key, it never has a subtype, and its page count comes from the data it was built with.
 */
package com.bravirex.sdk_components.common.models.clean

import kotlinx.parcelize.Parcelize

/**
 * A document the merchant defined in the flow's custom document config. imageUrls holds the main
 * image, then the hint image when there is one.
 */
@Parcelize
data class CustomDoc(
    override val id: String,
    val title: String,
    val description: String?,
    val isSingleFile: Boolean,
    val imageUrls: List<String>,
    override val pagesCount: Int,
    val isOptional: Boolean,
    override var country: Country? = null,
    override var region: String? = null
) : Document {
    override val typeKey get() = id
    override val hasSubtype get() = false
}
