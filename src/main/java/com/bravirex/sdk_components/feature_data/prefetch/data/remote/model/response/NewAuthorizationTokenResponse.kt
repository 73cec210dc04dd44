package com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The answer to POST oauth/token: the access token that authorises the verification, and the
 * OpenID id_token that names the merchant.
 */
@Serializable
data class NewAuthorizationTokenResponse(
    @SerialName("access_token") val accessToken: String,
    @SerialName("id_token") val idToken: String? = null
)
