/*
 * Feeds join-room socket payloads through the SDK's kotlinx decoders and mappers and checks the
 * results. toVerificationFlow expands the flow into an ordered list of steps, mapInputs turns raw
 * inputs into statuses and errors, and the web container and SDK config mappers copy their fields.
 * Every payload takes the same path: JSONObject, then its "data" object re-serialized, then a
 * JsonElement decoded as JoinRoomResponse. The flow and patterns helpers build minimal flows that
 * show which verificationPatterns values add which trailing steps, and which inputs make decoding
 * throw.
 */
package app.mapping

import app.upload.status.ProcessingStatus
import biometry.BiometryType
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.verification.BiometryUpload
import com.bravirex.sdk_components.common.models.clean.verification.ConsentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.EmailVerification
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.clean.verification.SmsUpload
import com.bravirex.sdk_components.common.models.clean.verification.DocToSign
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig
import com.bravirex.sdk_components.common.models.socket.response.join_room.JoinRoomResponse
import com.bravirex.sdk_components.common.models.socket.response.join_room.VerificationFlowResponse
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JoinRoomDecodeTest {

    // The decoder as the SDK's Koin module configures it.
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    // As SocketManager reads a "joinRoom.completed" event.
    private fun decode(payload: String): JoinRoomResponse =
        json.decodeFromJsonElement(json.parseToJsonElement(JSONObject(payload).optJSONObject("data")!!.toString()))

    /**
     * Wraps the steps array, plus the patterns object when one is given, in a minimal flow JSON.
     * With patterns null the key is left out entirely, and that absence is what selects the
     * no-patterns behaviour. The default steps are a single passport group.
     */
    private fun flow(patterns: String?, steps: String = """[["passport"]]""") = json.decodeFromString(
        VerificationFlowResponse.serializer(),
        """{"verificationSteps":$steps${patterns?.let { ""","verificationPatterns":$it""" } ?: ""}}"""
    ).toVerificationFlow(json).verificationSteps

    /**
     * Carries the same seven pattern keys as the full payload, with only biometrics and email
     * settable and every other check off or null, so each call isolates one pattern.
     */
    private fun patterns(biometrics: String = "none", email: String = "none") =
        """{"electronic-signature-document-validation":false,"biometrics":"$biometrics",
        "phone-ownership-validation":"none","email-ownership-validation":"$email",
        "credit-brazilian-serasa-validation":false,"ip-validation":null,"high-accuracy":null}"""

    @Test
    fun joinRoomPayloadBecomesTheFlowInputsWebStepsAndSdkConfig() {
        val room = decode(
            """{"data":{
            "inputs":[
              {"id":"connection-data","statusCode":200,"data":{"countryCode":"MX"}},
              {"id":"document-photo","statusCode":100,"group":0,"data":{"pages":{"isCollecting":true}}},
              {"id":"selfie-photo","statusCode":400,"error":{"code":"connectionData.restricted","type":"critical",
                "details":{"message":"Blocked","reason":"country"}}}],
            "flow":{"_id":"f1","name":"KYC","verificationSteps":[["passport","national-id"],["custom-bill"]],
              "verificationPatterns":{"electronic-signature-document-validation":true,"biometrics":"voice+liveness",
                "phone-ownership-validation":"sms+optional","email-ownership-validation":"optional",
                "credit-brazilian-serasa-validation":true,"ip-validation":null,"high-accuracy":true},
              "electronicSignature":{"eSignature":{"templateIds":["t1"],
                "originalDocument":[{"originalDocument":{"url":"https://docs/t1.pdf"}}]}},
              "customDocumentConfig":{"custom-bill":{"id":"custom-bill","name":"Bill","isSingleFile":true,
                "pagesCount":1,"isOptional":false,"images":{"mainImage":{"url":"m"},"hintImage":{"url":"h"}}}},
              "supportedCountries":["MX","US"],"ipValidation":{"allowedRegions":[{"country":"MX"},{}]},
              "locationAccuracyParams":{"mandatory":false,"accuracy":50.0,"timeout":30}},
            "webContainerConfig":[{"inputId":"web-a","iconUri":"/i","retrievingUri":"/r","translationUri":"/t",
              "order":"before"}],
            "sdkConfig":{"privacyPolicyUri":"https://privacy"}}}"""
        )

        // Expected order: a location step built from locationAccuracyParams first, then one
        // document step per verificationSteps group. After those come the biometric uploads, the
        // phone and email steps, e-signature, and finally consent.
        val flow = room.verificationFlowResponse.toVerificationFlow(json)
        val steps = flow.verificationSteps
        assertEquals(
            listOf(
                LocationIntelligenceStep::class, DocumentVerificationStep::class, DocumentVerificationStep::class,
                BiometryUpload::class, BiometryUpload::class, SmsUpload::class, EmailVerification::class,
                ESignVerificationStep::class, ConsentVerificationStep::class
            ),
            steps.map { it::class }
        )
        // mandatory, accuracy and timeout are copied from locationAccuracyParams. The JSON double
        // 50.0 arrives as the Float 50f.
        val location = (steps[0] as LocationIntelligenceStep).verificationFDLocationIntelligence
        assertFalse(location.isMandatory)
        assertEquals(50f, location.accuracy)
        assertEquals(30, location.locationTimeOut)
        // The first group's ids become Passport and NationalId in their listed order, tagged with
        // the group index 0.
        assertEquals(DocumentVerificationStep(listOf(Passport(), NationalId()), 0), steps[1])
        // custom-bill is resolved through customDocumentConfig. The image list holds the main
        // image URL first and the hint image URL second.
        assertEquals(
            CustomDoc("custom-bill", "Bill", null, true, listOf("m", "h"), 1, false),
            (steps[2] as DocumentVerificationStep).acceptableDocuments.single()
        )
        assertEquals(1, (steps[2] as DocumentVerificationStep).group)
        // The biometrics value voice+liveness expands into two uploads, voice liveness and then
        // the video selfie, in that order.
        assertEquals(BiometryUpload(BiometryType.VOICE_LIVENESS), steps[3])
        assertEquals(BiometryUpload(BiometryType.SELFIE_VIDEO), steps[4])
        // sms+optional gives an optional SMS step. The email pattern optional gives
        // EmailVerification(true, 5, 30000), whose 5 and 30000 match the attempt limit and
        // millisecond cool-down that OtpResendStateTest seeds.
        assertEquals(SmsUpload(true), steps[5])
        assertEquals(EmailVerification(true, 5, 30000), steps[6])
        // The template id t1 and the url nested under originalDocument together form the single
        // document to sign.
        assertEquals(listOf(DocToSign("t1", "https://docs/t1.pdf")), (steps[7] as ESignVerificationStep).docsToSign)
        // The region object without a country is dropped, which leaves only MX.
        assertEquals(listOf("MX"), flow.ipValidation!!.allowedRegions)
        assertEquals(listOf("MX", "US"), flow.supportedCountries)

        // statusCode 200, 100 and 400 map to SUCCESS, IN_PROGRESS and ERROR respectively.
        val inputs = room.inputs!!.mapInputs(json)
        assertEquals(listOf("connection-data", "document-photo", "selfie-photo"), inputs.map { it.id })
        assertEquals(
            listOf(ProcessingStatus.SUCCESS, ProcessingStatus.IN_PROGRESS, ProcessingStatus.ERROR),
            inputs.map { it.status }
        )
        assertEquals("MX", inputs[0].inputData!!.countryCode)
        assertEquals(0, inputs[1].group)
        // An error of type critical is mandatory, and details.message becomes the message of the
        // input error detail.
        val error = inputs[2].error!!
        assertEquals("connectionData.restricted", error.code)
        assertTrue(error.isMandatory)
        assertEquals("Blocked", error.inputErrorDetail!!.message)

        assertEquals(
            listOf(WebContainerConfig("web-a", "/i", "/r", "/t", WebContainerConfig.Order.BEFORE)),
            room.webContainerConfigs.toWebContainerConfigs()
        )
        assertEquals("https://privacy", room.sdkConfigResponse!!.mapSdkConfig().privacyPolicyUri)
    }

    @Test
    fun patternsDecideWhichStepsFollowTheDocuments() {
        // Without patterns only the mandatory email step follows.
        assertEquals(listOf(DocumentVerificationStep(listOf(Passport()), 0), EmailVerification(false, 5, 30000)), flow(null))
        // Once patterns are present, email none adds no step, so the biometric upload is last.
        // selfie picks SELFIE and liveness picks SELFIE_VIDEO.
        assertEquals(BiometryUpload(BiometryType.SELFIE), flow(patterns("selfie")).last())
        assertEquals(BiometryUpload(BiometryType.SELFIE_VIDEO), flow(patterns("liveness")).last())
        // email required gives a non-optional email step, the same one produced when there are no
        // patterns at all.
        assertEquals(EmailVerification(false, 5, 30000), flow(patterns(email = "required")).last())
        // fingerprint adds no step, leaving only the passport group.
        assertEquals(1, flow(patterns("fingerprint")).size)
    }

    @Test
    fun unknownDocumentsAndMissingKeysFailTheDecode() {
        // A step id that is neither a known document nor a key of customDocumentConfig throws
        // IllegalArgumentException. A custom- id without its config entry fails the same way.
        assertThrows(IllegalArgumentException::class.java) { flow(null, """[["library-card"]]""") }
        assertThrows(IllegalArgumentException::class.java) { flow(null, """[["custom-bill"]]""") }
        // "sdkConfig" may be null but must be present.
        assertThrows(SerializationException::class.java) {
            decode("""{"data":{"flow":{},"webContainerConfig":[]}}""")
        }
        // With sdkConfig explicitly null the decode succeeds. The empty flow object shows that
        // none of the flow's own fields are required.
        assertNull(decode("""{"data":{"flow":{},"webContainerConfig":[],"sdkConfig":null}}""").sdkConfigResponse)
    }

    @Test
    fun connectionErrorsAreOptionalUnlessCriticalOrNotRetryable() {
        // Builds a room holding one failed connection-data input around the given error object,
        // and reports whether the mapped error is optional.
        fun optional(error: String) = decode(
            """{"data":{"inputs":[{"id":"connection-data","statusCode":400,"error":$error}],
            "flow":{},"webContainerConfig":[],"sdkConfig":null}}"""
        ).inputs!!.mapInputs(json).single().error!!.isOptional

        // Type warning alone, or retry true alone, makes the error optional. A vpnDetected error
        // with neither stays mandatory.
        assertTrue(optional("""{"code":"connectionData.restricted","type":"warning"}"""))
        assertTrue(optional("""{"code":"connectionData.vpnDetected","retry":true}"""))
        assertFalse(optional("""{"code":"connectionData.vpnDetected"}"""))
    }
}
