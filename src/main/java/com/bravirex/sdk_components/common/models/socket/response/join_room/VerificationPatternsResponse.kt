package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Verifications configuration.
 *
 * @property biometrics Name of the face verification.
 * @property phoneOwnershipValidation Name of the phone verification.
 * @property emailOwnershipValidation Name of the email verification.
 * @property electronicSignatureDocumentValidation Flag to indicate if the electronic signature verification is enabled.
 * @property brazilCreditCheck Flag to indicate if the credit check verification is enabled.
 * @property userLocationValidation Name of the user location verification.
 * @property isHighAccuracyLocationValidation Flag to indicate if the location accuracy should be high.
 */
@Serializable
internal data class VerificationPatternsResponse constructor(
    @SerialName("electronic-signature-document-validation")
    val electronicSignatureDocumentValidation: Boolean,
    @SerialName("biometrics")
    val biometrics: String,
    @SerialName("phone-ownership-validation")
    val phoneOwnershipValidation: String,
    @SerialName("email-ownership-validation")
    val emailOwnershipValidation: String,
    @SerialName("credit-brazilian-serasa-validation")
    val brazilCreditCheck: Boolean,
    @SerialName("ip-validation")
    val userLocationValidation: String?,
    @SerialName("high-accuracy")
    val isHighAccuracyLocationValidation: Boolean?
)
