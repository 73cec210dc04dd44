/*
 * Groups a full name, signing time and a required list of read records.
 */
package com.bravirex.sdk_components.feature_data.esign.data.remote.model

import kotlinx.serialization.Serializable

/**
 * readDetails has no default, so decoding fails when it is absent.
 */
@Serializable
data class ESignData(
    val fullName: String? = null,
    val readDetails: List<ESignReadDetails>,
    val signedAt: String? = null
)
