/*
 * Decodes the reply to verification creation. Every field defaults to null, so a reply that leaves
 * any of them out still decodes.
 */
package com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response

import kotlinx.serialization.Serializable

/**
 * The answer to POST verifications: the new verification's ids, the text a voice-liveness step
 * reads out, and the consents the user must give.
 */
@Serializable
data class CreateVerificationResponse(
    val verificationId: String? = null,
    val identityId: String? = null,
    val voiceDataText: String? = null,
    val consents: List<Consent>? = null
) {
    /**
     * A consent's items default to an empty list when the reply leaves them out; type and text
     * must be present.
     */
    @Serializable
    data class Consent(val type: String, val text: String, val items: List<String> = emptyList())
}
