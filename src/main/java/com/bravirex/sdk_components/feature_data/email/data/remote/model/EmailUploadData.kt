/*
 * Holds an email address, locale and confirmation code; every field may be null.
 */
package com.bravirex.sdk_components.feature_data.email.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailUploadData(
    val emailAddress: String? = null,
    val locale: String? = null,
    val confirmationCode: String? = null,
)
