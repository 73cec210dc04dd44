package com.bravirex.sdk_components.feature_data.phonevalidation.data.remote.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of a phone input, shaped like the email one: the data under "data" and the input id.
 */
@Serializable
data class PhoneUploadRequestBody(
    @SerialName("data")
    val uploadData: PhoneUploadData,
    val inputType: String,
)
