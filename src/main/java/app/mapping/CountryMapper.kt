/*
 * Converts socket country responses into clean Country models, mapping each country's document
 * subtypes one by one into DocumentSubtype models in their original order.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.DocumentSubtype
import com.bravirex.sdk_components.common.models.socket.response.countries.CountryResponse
import com.bravirex.sdk_components.common.models.socket.response.countries.DocumentSubtypeResponse

fun List<CountryResponse>.mapCountries() = map { it.mapCountry() }

/**
 * A null subtype list stays null in the Country rather than becoming an empty list.
 */
fun CountryResponse.mapCountry() = Country(
    code = iso_code_2code,
    name = name,
    documentSubtypes = documentSubtypes?.mapDocumentSubtypes()
)

fun DocumentSubtypeResponse.mapDocumentSubtype() = DocumentSubtype(
    id = id,
    name = name
)

fun List<DocumentSubtypeResponse>.mapDocumentSubtypes() = map { it.mapDocumentSubtype() }
