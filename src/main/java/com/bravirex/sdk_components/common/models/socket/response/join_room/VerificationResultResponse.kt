package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class that represents the result of a verification.
 * @property id Verification id.
 * @property optional Flag to indicate if verification is optional.
 * @property group Verification group id.
 * @property verificationData result of verification.
 * @property errorResponse verification error [ErrorResponse] item.
 * */
@Serializable
internal data class VerificationResultResponse constructor(
    @SerialName("id")
    val id: String? = null,
    @SerialName("optional")
    val optional: Boolean? = null,
    @SerialName("group")
    val group: Int? = null,
    @SerialName("data")
    val verificationData: VerificationDataResponse? = null,
    @SerialName("error")
    val errorResponse: ErrorResponse? = null
)
