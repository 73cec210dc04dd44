/*
 * Request body nesting the consents as {"data": {"consents": [...]}}. Each consent carries whether
 * it was approved, when it was signed, and the text and items the user was shown.
 */
package com.bravirex.sdk_components.feature_data.document.domain.model

import kotlinx.serialization.Serializable

/**
 * The body of the additional-consents input: the consents the user gave, under "data".
 */
@Serializable
data class DocConsentRequestBody(val data: Data)

@Serializable
data class Data(val consents: List<DocConsents>)

/**
 * One consent: its type, whether it was given and when, and the text and points the user saw.
 */
@Serializable
data class DocConsents(
    val type: String,
    val approved: Boolean,
    val signedAt: String,
    val text: String,
    val items: List<String>,
)
