/*
 * Checks CountryRepository against its bundled catalogue: filtering by code, the default country,
 * the country found from inputs, which document types need a region, and the order of the
 * prioritized list.
 */
package app.countries

import androidx.test.core.app.ApplicationProvider
import app.upload.status.ProcessingStatus
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.input.InputData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryRepositoryTest {

    private val repository = CountryRepository(ApplicationProvider.getApplicationContext())

    @Test
    fun catalogueListsFiltersAndPreselectsCountries() {
        // A null filter returns the whole catalogue of 210 countries.
        assertEquals(210, repository.filterByCodes(null).size)
        assertEquals(Country("US", "United States", 1, true), repository.getDefaultCountry())
        // Results follow the catalogue's order, not the requested one, and unknown codes such as
        // XX are dropped.
        assertEquals(
            listOf(Country("LK", "Sri Lanka", 94, true), Country("SY", "Syria", 963, false)),
            repository.filterByCodes(listOf("SY", "XX", "LK"))
        )

        val ipInput = Input("connection-data", ProcessingStatus.SUCCESS, inputData = InputData(countryCode = "MX"))
        // The country comes from the input whose inputData carries a country code; the
        // document-photo input has none.
        assertEquals("Mexico", repository.findCountryFromInputs(listOf(Input("document-photo", null), ipInput))!!.name)
        assertNull(repository.findCountryFromInputs(emptyList()))

        // The asserts pin that a US driving licence and a CA national id need a region, while a US
        // passport and an MX driving licence do not.
        assertTrue(repository.requiresRegion("US", DrivingLicense()))
        assertTrue(repository.requiresRegion("CA", NationalId()))
        assertFalse(repository.requiresRegion("US", Passport()))
        assertFalse(repository.requiresRegion("MX", DrivingLicense()))
    }

    @Test
    fun prioritizedListPutsTheIpCountryThenTheAllowedOnesFirst() {
        val source = repository.filterByCodes(listOf("AD", "AR", "BR", "MX", "US", "ZA"))
        fun codes(current: String?, allowed: List<String>) =
            repository.prioritizeCountries(source, current, allowed).map { it.code }

        // The IP country goes first, then the allowed ones in the given order, then the rest in
        // source order.
        assertEquals(listOf("MX", "BR", "AR", "AD", "US", "ZA"), codes("MX", listOf("BR", "AR")))
        // An IP country that is also allowed keeps its allowed position and is not added twice.
        assertEquals(listOf("BR", "AR", "AD", "MX", "US", "ZA"), codes("AR", listOf("BR", "AR")))
        // An IP country missing from the source adds nothing.
        assertEquals(listOf("BR", "AD", "AR", "MX", "US", "ZA"), codes("FR", listOf("BR")))
        // Without an IP country the SDK's own priority order applies.
        assertEquals(listOf("US", "AR", "MX", "BR", "AD", "ZA"), codes(null, emptyList()))
    }
}
