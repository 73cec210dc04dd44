/*
 * An allowed-region entry; an absent country decodes as null.
 */
package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.Serializable

@Serializable
data class AllowedRegionsCountryResponse(val country: String? = null)
