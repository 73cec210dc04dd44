/*
 * Wire forms of a country and its document subtypes. A country sent without subtypes decodes with
 * a null list.
 */
package com.bravirex.sdk_components.common.models.socket.response.countries

import kotlinx.serialization.Serializable

/**
 * A country of the server's "countries.list", with the national-ID subtypes it accepts.
 */
@Serializable
data class CountryResponse(
    val iso_code_2code: String,
    val name: String,
    val documentSubtypes: List<DocumentSubtypeResponse>? = null
)

@Serializable
data class DocumentSubtypeResponse(val id: String, val name: String)
