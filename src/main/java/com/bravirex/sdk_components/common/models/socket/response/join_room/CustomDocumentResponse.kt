/*
 * Wire form of a merchant-defined document. id, name and the main image URL are required. Other
 * absent fields fall back to null, one page, or false.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.Serializable

/**
 * A merchant-defined document from the flow's custom document config.
 */
@Serializable
data class CustomDocumentResponse(
    val id: String,
    val name: String,
    val description: String? = null,
    val isSingleFile: Boolean = false,
    val pagesCount: Int = 1,
    val isOptional: Boolean = false,
    val images: CustomDocumentImagesResponse
)

@Serializable
data class CustomDocumentImagesResponse(
    val mainImage: ImageResponse,
    val hintImage: ImageResponse? = null
)

@Serializable
data class ImageResponse(val url: String)
