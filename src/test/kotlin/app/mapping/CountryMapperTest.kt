/*
 * Decodes a countries payload the way the socket delivers it, with a JSON object whose "data"
 * array holds CountryResponse items, and checks that mapCountries builds each Country from its
 * two-letter code and name, carrying document subtypes over when the payload has them.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.DocumentSubtype
import com.bravirex.sdk_components.common.models.socket.response.countries.CountryResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryMapperTest {

    @Test
    fun countriesListPayloadBecomesCountriesWithTheirSubtypes() {
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
        val payload = JSONObject(
            """{"data":[{"id":"c1","iso_code_2code":"MX","iso_code_3code":"MEX","name":"Mexico",
            "documentSubtypes":[{"id":"ine","name":"INE"}]},
            {"id":"c2","iso_code_2code":"US","iso_code_3code":"USA","name":"United States"}]}"""
        )

        // The array is pulled out of its wrapper object and re-serialized so that the list
        // serializer sees a plain JSON array rather than the envelope.
        val countries = json.decodeFromString(
            ListSerializer(CountryResponse.serializer()),
            payload.getJSONArray("data").toString()
        ).mapCountries()

        assertEquals(
            listOf(
                Country("MX", "Mexico", documentSubtypes = listOf(DocumentSubtype("ine", "INE"))),
                Country("US", "United States")
            ),
            countries
        )
    }
}
