/*
 * Serializable request body carrying an optional document type and group number.
 */
package com.bravirex.sdk_components.common.models.api.request

import kotlinx.serialization.Serializable

@Serializable
data class SkipDocRequestBody(
    private val documentType: String? = null,
    private  val group: Int? = null
)
