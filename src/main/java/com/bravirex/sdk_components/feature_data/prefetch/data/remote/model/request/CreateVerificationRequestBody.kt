package com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The body of POST verifications: the flow, the identity to verify and the host's own metadata.
 */
@Serializable
data class CreateVerificationRequestBody(
    val flowId: String?,
    val identityId: String?,
    val metadata: JsonElement?
)
