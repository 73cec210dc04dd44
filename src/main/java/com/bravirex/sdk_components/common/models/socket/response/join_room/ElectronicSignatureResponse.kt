/*
 * Wire form of the e-signature set-up, in which every level may be absent. Missing lists decode as
 * empty rather than null, so callers can iterate them without null checks.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.Serializable

/**
 * The flow's e-signature set-up: the templates to sign, each with its original document at the
 * same position.
 */
@Serializable
data class ElectronicSignatureResponse(val eSignature: ESignatureResponse? = null)

@Serializable
data class ESignatureResponse(
    val templateIds: List<String> = emptyList(),
    val originalDocument: List<OriginalDocumentResponse> = emptyList()
)

@Serializable
data class OriginalDocumentResponse(val originalDocument: DocumentUrlResponse? = null)

@Serializable
data class DocumentUrlResponse(val url: String)
