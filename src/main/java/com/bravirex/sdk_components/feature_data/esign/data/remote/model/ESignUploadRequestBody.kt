/*
 * Wraps e-sign data as the single "data" field of an upload body.
 */
package com.bravirex.sdk_components.feature_data.esign.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class ESignUploadRequestBody(
    val data: ESignData? = null
)
