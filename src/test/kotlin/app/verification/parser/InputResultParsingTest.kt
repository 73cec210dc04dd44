/*
 * Checks two ways an input's outcome is read. An input-processed payload decoded as
 * VerificationResultResponse and mapped by toVerificationResult yields the group, message and
 * connection error. The verifier classes parse either a raw JSONObject or an already mapped Input
 * into an optional error typed by VerificationError.
 */
package app.verification.parser

import app.mapping.toVerificationResult
import app.upload.status.ProcessingStatus
import app.verification3.VerificationError
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.socket.response.join_room.VerificationResultResponse
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputResultParsingTest {

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    @Test
    fun inputProcessedPayloadBecomesTheResultAndTheInputsError() {
        val payload = """{"id":"document-photo","optional":false,"group":1,
            "data":{"inputId":"document-photo","documentType":"passport","isBackPageOptional":true,"countrySupportsNfc":true},
            "error":{"code":"documentPhoto.blurryText","retry":true,"details":{"message":"Too blurry","reason":"blur"}}}"""

        // errorMessage comes from error.details.message, connectionMeta from the data object, and
        // connectionError from error together with its retry flag.
        val result = json.decodeFromString(VerificationResultResponse.serializer(), payload).toVerificationResult(json)
        assertEquals(1, result.group)
        assertEquals("Too blurry", result.errorMessage)
        assertEquals("document-photo", result.connectionMeta!!.inputId)
        assertEquals("documentPhoto.blurryText", result.connectionError!!.code)
        assertTrue(result.connectionError!!.retry)

        // DocUploadVerifier reads the same JSON on its own and maps the error code to its
        // VerificationError by id.
        val parsed = DocUploadVerifier().parseJson(JSONObject(payload))
        assertEquals(true, parsed.data!!.countrySupportsNfc)
        assertEquals(VerificationError.DOCUMENT_BLURRY_TEXT, parsed.error!!.type)
    }

    @Test
    fun inputsAreJudgedByStatusOrByTheirData() {
        val done = Input("selfie-photo", ProcessingStatus.SUCCESS)
        val failed = Input("selfie-photo", ProcessingStatus.ERROR)

        // StatusCodeVerifier finds no error on SUCCESS and the fallback verifier gives OTHER on
        // ERROR. TextResponseVerifier gives OTHER even for a SUCCESS input, because it judges by
        // the input's data, which this Input lacks.
        assertNull(StatusCodeVerifier().parseInput(done).error)
        assertEquals(VerificationError.OTHER, StatusCodeFallbackVerifier().parseInput(failed).error!!.type)
        assertEquals(VerificationError.OTHER, TextResponseVerifier().parseInput(done).error!!.type)
        // Through parseJson, an empty data object is no error for StatusCodeVerifier, while an
        // error code maps to its own VerificationError.
        assertNull(StatusCodeVerifier().parseJson(JSONObject("""{"data":{}}""")).error)
        assertEquals(
            VerificationError.PHONE_RESEND_LOCKED,
            TextResponseVerifier().parseJson(
                JSONObject("""{"error":{"code":"phoneNumberWithConfirmationCode.resendLocked"}}""")
            ).error!!.type
        )
    }
}
