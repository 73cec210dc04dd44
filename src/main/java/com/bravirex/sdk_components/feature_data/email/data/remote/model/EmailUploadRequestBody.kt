/*
 * Pairs email upload data with an input type; uploadData is serialized under the key "data".
 */
package com.bravirex.sdk_components.feature_data.email.data.remote.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailUploadRequestBody(
    @SerialName("data")
    val uploadData: EmailUploadData? = null,
    val inputType: String? = null,
)
