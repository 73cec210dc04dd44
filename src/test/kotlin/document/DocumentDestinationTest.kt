/*
 * Checks which screen the verification factory routes a document step to, and whether that screen
 * may be skipped. destination wraps the given documents in a DocumentVerificationStep at index 0
 * and asks VerificationScreenFactory for the route with the supported countries. It returns the
 * destination id paired with the ARG_SKIPPABLE argument, so one assertion covers both the screen
 * and the skip flag.
 */
package document

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.countries.CountryRepository
import app.di.VerificationScreenFactory
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefetch.PrefetchDataHolder

@RunWith(RobolectricTestRunner::class)
class DocumentDestinationTest {

    /**
     * Built on a CountryRepository over the Robolectric application context and a new
     * PrefetchDataHolder; one factory serves every call in the test.
     */
    private val factory = VerificationScreenFactory(
        CountryRepository(ApplicationProvider.getApplicationContext<Application>()), PrefetchDataHolder()
    )
    private val mx = Country("MX", "Mexico")
    private val us = Country("US", "United States")

    private fun destination(vararg documents: Document, countries: List<Country>) =
        factory.documentDestination(DocumentVerificationStep(documents.toList(), 0), countries).let {
            // Bundle.getBoolean gives false when the key is absent, so a route without that
            // argument reads as not skippable.
            it.destinationId to it.args.getBoolean("ARG_SKIPPABLE")
        }

    @Test
    fun oneDocumentSkipsTheChoiceAndOneSupportedCountryWithoutRegionsSkipsTheCountry() {
        // Several documents, or a national ID with its subtypes, are chosen from the list.
        assertEquals(R.id.toSelectDocument, destination(Passport(), DrivingLicense(), countries = listOf(mx)).first)
        // The list is shown for a lone national ID too, because its subtypes are offered as
        // separate choices.
        assertEquals(R.id.toSelectDocument, destination(NationalId(), countries = listOf(mx)).first)
        // One country whose documents have no regions goes straight to the capture hint.
        assertEquals(R.id.toDocumentHint to false, destination(Passport(), countries = listOf(mx)))
        // A US driving licence still needs its state; several countries need a choice.
        assertEquals(R.id.toSelectCountry to false, destination(DrivingLicense(), countries = listOf(us)))
        assertEquals(R.id.toSelectCountry to false, destination(Passport(), countries = listOf(mx, us)))
        // Only an optional custom document can be skipped.
        val payslip = CustomDoc("custom-payslip", "Payslip", null, true, emptyList(), 1, isOptional = true)
        assertEquals(R.id.toDocumentHint to true, destination(payslip, countries = listOf(mx)))
    }
}
