/*
 * Checks how VerificationError values are found by id and from HTTP failures, and how
 * mapErrorScreenInput turns one into error-screen content from the SDK's Android resources under
 * Robolectric. The enum entries carry mutable id and responseCode values. The asserts therefore
 * also check that each lookup overwrites whatever an earlier one left on the shared entry, and the
 * order of statements inside each test matters.
 */
package app.mapping

import androidx.test.core.app.ApplicationProvider
import app.result.ErrorType
import app.verification3.VerificationError
import com.bravirex.metamap_sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorScreenMapperTest {

    /**
     * A real Application context lets mapErrorScreenInput resolve the SDK's English strings and
     * drawables, which the asserts compare literally.
     */
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun errorsAndHttpFailuresBecomeErrorScreenContent() {
        val blurry = VerificationError.fromId("documentPhoto.blurryText").mapErrorScreenInput(context)
        assertEquals(R.drawable.metamap_ic_document_blurry_error, blurry.drawableResource)
        assertEquals("Blurry document", blurry.heading)
        assertEquals("Try again", blurry.primaryButtonName)
        assertEquals("documentPhoto.blurryText", blurry.analytics.errorScreenName)
        assertEquals("tryAgainButton", blurry.analytics.primaryButtonName)
        assertEquals(VerificationError.DOCUMENT_BLURRY_TEXT, blurry.verificationError)

        // A 503 response maps to SERVER_ERROR and leaves 503 on that entry. A server error's
        // screen offers Close where the blurry-document screen offers Try again.
        val server = ErrorType.fromResponseCode(503).mapErrorType()
        assertEquals(VerificationError.SERVER_ERROR, server)
        assertEquals(503, server.responseCode)
        val screen = server.mapErrorScreenInput(context)
        assertEquals("Close", screen.primaryButtonName)
        assertEquals("closeButton", screen.analytics.primaryButtonName)
    }

    @Test
    fun httpCodesAndFailuresPickTheirErrorWithoutStaleCodes() {
        // 404 lands on OTHER, which holds 404 until the UnknownError mapping two lines down resets
        // its responseCode to null.
        assertEquals(VerificationError.OTHER, ErrorType.fromResponseCode(404).mapErrorType())
        assertEquals(404, VerificationError.OTHER.responseCode)
        assertEquals(VerificationError.OTHER, ErrorType.UnknownError.mapErrorType())
        assertNull(VerificationError.OTHER.responseCode)
        assertEquals(VerificationError.NO_INTERNET_CONNECTION, ErrorType.NoInternetError.mapErrorType())
        // A timeout screen has no subtitle.
        assertNull(VerificationError.ELNETIX_TIMEOUT.mapErrorScreenInput(context).subHeading)
    }

    @Test
    fun unknownIdsFallBackToOtherWithoutHidingLaterErrors() {
        // An unknown id still returns OTHER, which now carries that unrecognized id. The following
        // lookups show that this does not make later, known ids resolve to OTHER.
        val unknown = VerificationError.fromId("documentPhoto.notAnError")
        assertEquals(VerificationError.OTHER, unknown)
        assertEquals("documentPhoto.notAnError", unknown.id)
        assertEquals(VerificationError.SERVER_ERROR, VerificationError.fromId("server.error"))
        assertEquals(VerificationError.CONNECTION_DATA_VPM_DETECTED, VerificationError.fromId("connectionData.vpnDetected"))
        assertEquals(VerificationError.OTHER, VerificationError.fromId(null))
    }
}
