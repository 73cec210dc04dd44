package com.bravirex.sdk_components.feature_data.phonevalidation.data.remote.model

import kotlinx.serialization.Serializable

/**
 * A phone number to verify: the number, its country and dialing code, the language of the SMS,
 * and the code the user typed once it arrived.
 */
@Serializable
data class PhoneUploadData(
    val phoneNumber: String,
    val countryCode: String,
    val selectedCountry: Int,
    val language: String,
    val smsCode: String? = null,
)
