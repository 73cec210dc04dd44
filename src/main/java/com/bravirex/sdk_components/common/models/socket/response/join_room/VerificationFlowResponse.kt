/*
 * Decodes a verification flow description from JSON with kotlinx.serialization and nests the
 * pattern, signature, IP validation and location parameter types. Every property is nullable with
 * a null default, so any key the JSON leaves out is simply null.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * SerialName maps JSON keys such as _id onto differently named properties, while
 * customDocumentConfig stays an untyped JsonObject.
 */
@Serializable
internal data class VerificationFlowResponse(
    @SerialName("_id") val id: String? = null,
    val name: String? = null,
    val verificationSteps: List<List<String>>? = null,
    @SerialName("verificationPatterns") val verificationPatternsResponse: VerificationPatternsResponse? = null,
    @SerialName("electronicSignature") val electronicSignatureResponse: ElectronicSignatureResponse? = null,
    val customDocumentConfig: JsonObject? = null,
    val denyUploadsFromMobileGallery: Boolean? = null,
    val supportedCountries: List<String>? = null,
    val pinnedCountries: List<String>? = null,
    val logoUrl: String? = null,
    @SerialName("ipValidation") val ipValidationResponse: IpValidationResponse? = null,
    @SerialName("locationAccuracyParams") val locationIntelligenceFlowMetadata: LocationAccuracyParams? = null
)
