/*
 * Stands in for the verification server's flow logic (tokens, verifications, input verdicts), which
 * can't be had here. It reads stub-flows.json and computes every answer from the request and that
 * data; VerificationStub.kt carries it over HTTP and socket.io.
 */
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayInputStream
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

internal typealias Json = Map<String, Any?>

internal val mapper = ObjectMapper()

@Suppress("UNCHECKED_CAST")
internal fun Any?.obj(): Json? = this as? Map<String, Any?>
internal fun Any?.list(): List<Any?> = this as? List<Any?> ?: emptyList()
internal fun Any?.strings(): List<String> = list().filterIsInstance<String>()

internal fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)

/** A verification code the stand-in "sent" by SMS or email; tests read it from [VerificationStub.outbox]. */
data class SentCode(val address: String, val code: String)

/** One event the SDK emitted on the /sdk-stats namespace. */
data class StatsEvent(val name: String, val payload: Any?)

/** The outcome of one posted or uploaded input, sent as verification.input.processed. */
internal class Verdict(
    val inputId: String,
    val group: Int?,
    val optional: Boolean,
    val statusCode: Int,
    val error: Json? = null,
    val data: Json = emptyMap(),
) {
    /** The verification whose socket.io room hears this verdict; set when it is recorded. */
    var room = ""

    fun event(): Json = linkedMapOf(
        "id" to inputId, "optional" to optional, "group" to group,
        "data" to linkedMapOf<String, Any?>("inputId" to inputId) + data,
    ).apply { error?.let { put("error", it) } }
}

/** An HTTP answer: status, JSON body (or bytes of contentType), and the verdict to send on the socket after it. */
internal class Answer(val status: Int, val body: Any?, val verdict: Verdict? = null, val contentType: String? = null)

internal class Session(val clientId: String, val flowId: String?)

internal class InputState(val id: String, val group: Int?) {
    var statusCode = 100
    var error: Json? = null
    val pages = LinkedHashMap<String, ByteArray>()
    var pagesNeeded = 1
    var documentType: String? = null
    var countryCode: Any? = null

    fun wire(): Json = linkedMapOf<String, Any?>("id" to id, "group" to group, "statusCode" to statusCode).apply {
        val data = linkedMapOf<String, Any?>()
        if (pages.isNotEmpty()) data["pages"] = mapOf("isCollecting" to (pages.size < pagesNeeded))
        countryCode?.let { data["countryCode"] = it }
        if (data.isNotEmpty()) put("data", data)
        error?.let { put("error", it) }
    }
}

internal class CodeState(var address: String, var code: String, var sends: Int = 0, var attempts: Int = 0)

internal class Verification(
    val id: String,
    val identityId: String,
    val session: Session,
    val flowId: String,
    val flow: Json,
) {
    val inputs = LinkedHashMap<String, InputState>()
    val codes = HashMap<String, CodeState>()
    fun input(id: String, group: Int?) = inputs.getOrPut("$id#$group") { InputState(id, group) }
}

/** What the stand-in knows and does; every public-facing answer of the server is computed here. */
internal class StubFlows(private val data: Json, private val baseUrl: () -> String) {
    private val random = SecureRandom()
    private val tokens = HashMap<String, Session>()
    private val verifications = HashMap<String, Verification>()
    private val media = HashMap<String, ByteArray>()
    private val inputIds = data["inputIds"].obj().orEmpty()
    val outbox: MutableList<SentCode> = CopyOnWriteArrayList()
    val verdictLog: MutableList<Pair<String, String?>> = CopyOnWriteArrayList()

    /** The connection this machine presents: its IP country and whether it goes through a VPN. */
    @Volatile
    var connectionCountry: String? = data["loopbackCountry"] as? String
    @Volatile
    var vpn = false

    private fun client(id: String?) = data["clients"].obj()?.get(id).obj()
    private fun flow(id: String?) = data["flows"].obj()?.get(id).obj()
    private fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }

    @Synchronized
    fun session(token: String?) = tokens[token]

    @Synchronized
    fun verification(id: String?) = verifications[id]

    /** POST oauth/token: the Basic user and application_key must name a client of stub-flows.json. */
    @Synchronized
    fun issueToken(basicUser: String?, form: Map<String, String>): Answer {
        if (form["grant_type"] != "application_key") return Answer(400, mapOf("error" to "unsupported_grant_type"))
        val client = client(basicUser)
        if (client == null || basicUser != form["application_key"]) return Answer(401, mapOf("error" to "invalid_client"))
        val flowId = form["flow_id"]
        if (flowId != null && flowId !in client["flows"].strings()) return Answer(400, mapOf("error" to "invalid_request"))
        val token = newId()
        // A token stays valid as long as this object lives; nothing checks the 3600-second
        // expires_in given in the answer.
        tokens[token] = Session(basicUser!!, flowId)
        val now = System.currentTimeMillis() / 1000
        val claims = mapOf("iss" to baseUrl(), "sub" to basicUser, "aud" to basicUser, "iat" to now, "exp" to now + 3600,
            "merchantId" to client["merchantId"], "merchantName" to client["merchantName"])
        val b64 = Base64.getUrlEncoder().withoutPadding()
        // The id_token is unsigned: its header names alg none, and the third part, after the last
        // dot, is left empty.
        val idToken = listOf(mapOf("alg" to "none", "typ" to "JWT"), claims)
            .joinToString(".", postfix = ".") { b64.encodeToString(mapper.writeValueAsBytes(it)) }
        return Answer(200, mapOf("access_token" to token, "token_type" to "Bearer", "expires_in" to 3600,
            "scope" to form["scope"], "id_token" to idToken))
    }

    /** POST verifications: flowId from the body, else the token's flow_id, else the client's first flow. */
    @Synchronized
    fun createVerification(token: String?, body: Json): Answer {
        val session = tokens[token] ?: return Answer(401, mapOf("code" to "unauthorized"))
        val flows = client(session.clientId)!!["flows"].strings()
        val flowId = body["flowId"] as? String ?: session.flowId ?: flows.first()
        val flow = flow(flowId)?.takeIf { flowId in flows } ?: return Answer(404, mapOf("code" to "flow.not.found"))
        val voice = if (flow["biometrics"] == "voice+liveness") digits(6) else null
        val v = Verification(newId(), body["identityId"] as? String ?: newId(), session, flowId, flow)
        verifications[v.id] = v
        return Answer(200, linkedMapOf("verificationId" to v.id, "identityId" to v.identityId,
            "voiceDataText" to voice, "consents" to flow["consents"]))
    }

    /** joinRoom.completed's data: the flow in the shape VerificationFlowResponse reads, and the inputs' state. */
    @Synchronized
    fun joinRoom(v: Verification, loopback: Boolean): Json {
        val f = v.flow
        val base = baseUrl()
        val esign = f["esignDocuments"].strings()
        val ipCheck = f["ipCheck"].obj()
        val flow = linkedMapOf(
            "_id" to v.flowId, "name" to f["name"], "verificationSteps" to f["documents"].list(),
            "verificationPatterns" to mapOf(
                "electronic-signature-document-validation" to esign.isNotEmpty(),
                "biometrics" to (f["biometrics"] ?: "none"),
                "phone-ownership-validation" to (f["phone"] ?: "none"),
                "email-ownership-validation" to (f["email"] ?: "none"),
                "credit-brazilian-serasa-validation" to (f["brazilCreditCheck"] == true),
                "ip-validation" to ipCheck?.get("type"),
                "high-accuracy" to (f["location"] != null),
            ),
            "denyUploadsFromMobileGallery" to (f["denyUploadsFromMobileGallery"] == true),
            "supportedCountries" to f["supportedCountries"].list(),
            "pinnedCountries" to f["pinnedCountries"],
        )
        if (esign.isNotEmpty()) flow["electronicSignature"] = mapOf("eSignature" to mapOf(
            "templateIds" to esign,
            "originalDocument" to esign.map { mapOf("originalDocument" to mapOf("url" to "${base}file/?location=$it")) }))
        ipCheck?.let { flow["ipValidation"] = mapOf("allowedRegions" to it["allowedCountries"].strings().map { c -> mapOf("country" to c) }) }
        f["location"]?.let { flow["locationAccuracyParams"] = it }
        f["customDocuments"]?.let { flow["customDocumentConfig"] = it }
        val web = f["webSteps"].list().mapNotNull { it.obj() }
        connection(v, loopback)
        web.forEach { v.input(it["inputId"] as String, null) }
        return linkedMapOf(
            "inputs" to v.inputs.values.map { it.wire() },
            "flow" to flow,
            "webContainerConfig" to web.map {
                val id = it["inputId"]
                mapOf("inputId" to id, "iconUri" to "/web/$id/icon.svg", "retrievingUri" to "/web/$id",
                    "translationUri" to "/translations/$id", "order" to it["order"])
            },
            "sdkConfig" to f["privacyPolicyUri"]?.let { mapOf("privacyPolicyUri" to base.trimEnd('/') + it) },
        )
    }

    /** countries.list's data: the catalogue, kept to the flow's supported countries when it names any. */
    fun countries(v: Verification): List<Any?> {
        val supported = v.flow["supportedCountries"].strings()
        return data["countries"].list().filter { supported.isEmpty() || it.obj()?.get("id") in supported }
    }

    /**
     * The connection check of connection-data: the loopback caller's country against the flow's
     * allowed ones, then its VPN (which the caller may retry once it is off).
     */
    private fun connection(v: Verification, loopback: Boolean): Verdict? {
        // Only a loopback caller is checked. Its country comes from connectionCountry
        // (stub-flows.json's loopbackCountry at first), not from a lookup of its address;
        // otherwise nothing is recorded.
        val country = connectionCountry?.takeIf { loopback } ?: return null
        val check = v.flow["ipCheck"].obj()
        val restricted = check != null && country !in check["allowedCountries"].strings()
        val error = when {
            restricted -> mapOf("code" to "connectionData.restricted", "type" to check!!["type"])
            vpn -> mapOf("code" to "connectionData.vpnDetected", "retry" to true)
            else -> null
        }
        // Optional by the rule the join applies: a restriction unless its check is critical, a VPN that may be retried.
        val optional = if (restricted) check!!["type"] != "critical" else vpn
        return record(v, Verdict("connection-data", null, optional, if (error != null) 400 else 200, error, mapOf("countryCode" to country)))
    }

    /** The connection checked again for every verification, as the server does when it changes. */
    @Synchronized
    fun recheckConnections(): List<Verdict> = verifications.values.mapNotNull { connection(it, true) }

    private fun record(v: Verification, verdict: Verdict) = verdict.also {
        it.room = v.id
        verdictLog += it.inputId to it.error?.get("code") as? String
        v.input(it.inputId, it.group).apply { statusCode = it.statusCode; error = it.error; countryCode = it.data["countryCode"] }
    }

    private fun fail(v: Verification, inputId: String, group: Int?, code: String, data: Json = emptyMap()) =
        record(v, Verdict(inputId, group, false, 400, mapOf("code" to code), data))

    /** POST file (multipart): a document page, selfie or video, checked against the flow. */
    @Synchronized
    fun upload(fields: Map<String, String>, file: ByteArray?): Answer {
        val v = verifications[fields["verificationId"]] ?: return Answer(404, mapOf("code" to "verification.not.found"))
        val inputId = fields["inputId"] ?: return Answer(400, mapOf("code" to "validation.error"))
        val expected = when (inputId) {
            "document-photo", "custom-document-photo" -> v.flow["documents"].list().isNotEmpty()
            "selfie-photo" -> v.flow["biometrics"] == "selfie"
            "selfie-video" -> v.flow["biometrics"] in listOf("liveness", "voice+liveness")
            "voice-video" -> v.flow["biometrics"] == "voice+liveness"
            else -> false
        }
        if (!expected) return Answer(404, mapOf("code" to "input.not.found"))
        val location = newId()
        file?.let { media[location] = it }
        val verdict = if (inputId.endsWith("document-photo")) document(v, inputId, fields, file) else {
            // No face is looked for. A selfie passes as any JPEG or PNG that is not one flat
            // shade, and a video passes on its container's leading bytes alone.
            val ok = file != null && if (inputId == "selfie-photo") isImage(file) && !isBlank(file) else isVideo(file)
            if (ok) record(v, Verdict(inputId, null, false, 200))
            else if (inputId == "voice-video" && file != null) {
                // A refused voice video comes with new digits to read on the next try.
                record(v, Verdict(inputId, null, false, 400, mapOf("code" to "voiceVideo.noFace", "details" to mapOf("text" to digits(6)))))
            } else fail(v, inputId, null, if (file == null) "media.not.found" else "${camel(inputId)}.noFace")
        }
        return Answer(200, mapOf("location" to location), verdict)
    }

    private fun camel(id: String) = id.split('-').mapIndexed { i, s -> if (i == 0) s else s.replaceFirstChar(Char::uppercase) }.joinToString("")

    private fun document(v: Verification, inputId: String, fields: Map<String, String>, file: ByteArray?): Verdict {
        val type = fields["documentType"] ?: ""
        val groups = v.flow["documents"].list().map { it.strings() }
        // The page goes to the first group that lists the type by exact name and is not yet
        // accepted, else to the first group listing it. With groups [passport] and [passport, id],
        // a passport sent after group 0 is accepted lands in group 1.
        val group = groups.indices.firstOrNull { type in groups[it] && v.inputs["$inputId#$it"]?.statusCode != 200 }
            ?: groups.indexOfFirst { type in it }.takeIf { it >= 0 }
            ?: return Verdict(inputId, null, false, 400, mapOf("code" to "documentPhoto.typeMismatch")).also { it.room = v.id }
        val needed = (data["documentPages"].obj()?.get(type) as? Int) ?: 1
        val extra = mapOf("documentType" to type, "isBackPageOptional" to (needed < 2))
        val supported = v.flow["supportedCountries"].strings()
        val state = v.input(inputId, group)
        if (state.documentType != type) state.pages.clear()
        state.documentType = type
        state.pagesNeeded = needed
        val page = fields["pageId"] ?: "front"
        return when {
            fields["country"]?.let { supported.isNotEmpty() && it !in supported } == true -> fail(v, inputId, group, "documentPhoto.countryMismatch", extra)
            file == null || file.isEmpty() -> fail(v, inputId, group, "media.not.found", extra)
            !isImage(file) && !file.startsWith("%PDF") -> fail(v, inputId, group, "documentPhoto.noDocument", extra)
            isImage(file) && sharpness(file) < 25.0 -> fail(v, inputId, group, "documentPhoto.blurryText", extra)
            // Only byte-for-byte equal files count as identical, so a second shot of the same page
            // passes.
            state.pages.any { (k, bytes) -> k != page && bytes.contentEquals(file) } -> fail(v, inputId, group, "documentPhoto.identicalImages", extra)
            else -> {
                state.pages[page] = file
                // The status stays 100 while fewer distinct pages are in than documentPages asks
                // for. Resending a page name replaces that page, so two fronts of a two-page type
                // stay at 100.
                record(v, Verdict(inputId, group, false, if (state.pages.size < needed) 100 else 200, data = extra))
            }
        }
    }

    /** POST/PUT verifications/{id}/inputs/{inputId}: phone, email, e-signature, location, consent or IP re-check. */
    @Synchronized
    fun postInput(v: Verification, inputId: String, body: Json, loopback: Boolean): Verdict? {
        val d = body["data"].obj() ?: body
        val f = v.flow
        return when (inputId) {
            // A phone number is judged only by its count of digits, 6 to 15 once everything else
            // is dropped; an email is judged only by the pattern below.
            inputIds["phone"] -> if (f["phone"] in listOf(null, "none")) null else codeVerdict(v, inputId,
                d["phoneNumber"]?.toString()?.filter(Char::isDigit), { it.length in 6..15 }, d["smsCode"] as? String,
                "phoneNumberWithConfirmationCode", "invalidPhoneNumber", f["phone"] == "sms+optional", codeLimits("phone"))
            inputIds["email"] -> if (f["email"] in listOf(null, "none")) null else codeVerdict(v, inputId,
                d["emailAddress"] as? String, { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) }, d["confirmationCode"] as? String,
                "emailAddressWithConfirmationCode", "invalidEmail", f["email"] == "optional", codeLimits("email"))
            inputIds["esign"] -> f["esignDocuments"].strings().takeIf { it.isNotEmpty() }?.let { docs ->
                val read = d["readDetails"].list().mapNotNull { it.obj()?.get("documentId") }
                if ((d["fullName"] as? String).isNullOrBlank() || !read.containsAll(docs) || !signedAt(d)) fail(v, inputId, null, "validation.error")
                else record(v, Verdict(inputId, null, false, 200))
            }
            "geolocation-data" -> f["location"]?.let {
                val fix = (listOf(body) + body.values).mapNotNull { it.obj() }.firstOrNull { "latitude" in it }
                val lat = (fix?.get("latitude") as? Number)?.toDouble()
                val lon = (fix?.get("longitude") as? Number)?.toDouble()
                if (lat != null && lon != null && lat in -90.0..90.0 && lon in -180.0..180.0) record(v, Verdict(inputId, null, false, 200))
                else fail(v, inputId, null, "validation.error")
            }
            "additional-consents" -> f["consents"].list().takeIf { it.isNotEmpty() }?.let { offered ->
                val types = offered.mapNotNull { it.obj()?.get("type") }
                val given = d.values.flatMap { it.list() }.mapNotNull { it.obj() }
                if (given.isNotEmpty() && given.all { it["type"] in types && true in it.values && signedAt(it) }) record(v, Verdict(inputId, null, false, 200))
                else fail(v, inputId, null, "validation.error")
            }
            "connection-data" -> connection(v, loopback)
            else -> null
        }
    }

    /** stub-flows.json's codeLimits for the phone or email input: sends, attempts, and whether a new code restarts the attempts. */
    private fun codeLimits(input: String) = data["codeLimits"].obj()?.get(input).obj().orEmpty()

    private fun codeVerdict(
        v: Verification, inputId: String, address: String?, valid: (String) -> Boolean, code: String?,
        prefix: String, invalid: String, optional: Boolean, limits: Json,
    ): Verdict {
        val sent = v.codes[inputId]
        val maxSends = limits["sends"] as? Int ?: 5
        val maxAttempts = limits["attempts"] as? Int ?: 5
        val error = when {
            address == null || !valid(address) -> invalid
            code == null && (sent?.sends ?: 0) >= maxSends -> "tooManyResends"
            code == null -> {
                val state = sent ?: CodeState(address, "").also { v.codes[inputId] = it }
                // The code is four random digits. Nothing is sent anywhere; the code is only added
                // to outbox and printed to standard output.
                state.address = address; state.code = digits(4); state.sends++
                if (limits["attemptsPerCode"] != false) state.attempts = 0
                outbox += SentCode(address, state.code)
                println("verification stand-in: code ${state.code} sent to $address")
                return record(v, Verdict(inputId, null, optional, 100))
            }
            // A code checked against an address other than the one it was sent to counts as wrong,
            // as does any code sent in before one was issued.
            sent == null || sent.address != address -> "wrongConfirmationCode"
            // Attempts are counted before the code is compared, so with the default of 5 the sixth
            // try fails as tooManyAttempts even with the right code.
            ++sent.attempts > maxAttempts -> "tooManyAttempts"
            code != sent.code -> "wrongConfirmationCode"
            else -> return record(v, Verdict(inputId, null, optional, 200))
        }
        return record(v, Verdict(inputId, null, optional, 400, mapOf("code" to "$prefix.$error")))
    }

    /**
     * verifications/{id}/inputs/{inputId}/skip: allowed for optional steps only; the verdict is input.skipped, except a
     * skipped document's, which carries no error (the SDK reads any error there as a failed skip).
     */
    @Synchronized
    fun skip(v: Verification, inputId: String, body: Json): Verdict? {
        val f = v.flow
        val group = (body["group"] as? Number)?.toInt()
        val optional = when (inputId) {
            "document-photo", "custom-document-photo" -> group != null && group in f["optionalDocumentGroups"].list()
            inputIds["phone"] -> f["phone"] == "sms+optional"
            inputIds["email"] -> f["email"] == "optional"
            "geolocation-data" -> f["location"].obj()?.get("mandatory") == false
            else -> false
        }
        if (!optional) return null
        val skipped = if (inputId.endsWith("document-photo")) null else mapOf("code" to "input.skipped")
        return record(v, Verdict(inputId, group, true, 200, skipped))
    }

    /** GET file/?location=: an e-signature document named in stub-flows.json, or media uploaded before. */
    @Synchronized
    fun media(location: String?): ByteArray? = media[location]
        ?: (data["media"].obj()?.get(location) as? String)?.let { StubFlows::class.java.getResourceAsStream("/$it")?.readBytes() }

    /** GET a web step's retrievingUri: the page stub-flows.json names for that step. */
    fun webPage(inputId: String): ByteArray? = (data["webPages"].obj()?.get(inputId) as? String)
        ?.let { StubFlows::class.java.getResourceAsStream("/$it")?.readBytes() }

    /** GET a web step's translationUri: the captions stub-flows.json gives that step. */
    fun translations(inputId: String): Any? = data["flows"].obj()?.values?.flatMap { it.obj()?.get("webSteps").list() }
        ?.mapNotNull { it.obj() }?.firstOrNull { it["inputId"] == inputId }?.get("translations")

    /** A document photo's sharpness: the variance of its grey levels' Laplacian (a flat or blurred picture gives near 0). */
    private fun sharpness(b: ByteArray): Double {
        // A picture it cannot decode is not judged.
        val img = runCatching { javax.imageio.ImageIO.read(b.inputStream()) }.getOrNull() ?: return Double.MAX_VALUE
        fun grey(x: Int, y: Int) = img.getRGB(x, y).let { ((it shr 16 and 255) + (it shr 8 and 255) + (it and 255)) / 3.0 }
        // Border pixels are left out. An image under 3 pixels wide or high gives no values and a
        // sharpness of 0, so it fails as blurry.
        val lap = (1 until img.height - 1).flatMap { y -> (1 until img.width - 1).map { x ->
            grey(x - 1, y) + grey(x + 1, y) + grey(x, y - 1) + grey(x, y + 1) - 4 * grey(x, y) } }
        val mean = lap.average()
        return if (lap.isEmpty()) 0.0 else lap.sumOf { (it - mean) * (it - mean) } / lap.size
    }

    /** A consent's or a signature's signedAt must be an ISO-8601 UTC instant. */
    private fun signedAt(consent: Json) = runCatching { java.time.Instant.parse(consent["signedAt"] as String) }.isSuccess

    private fun ByteArray.startsWith(prefix: String) = size >= prefix.length && prefix.indices.all { this[it] == prefix[it].code.toByte() }
    private fun isImage(b: ByteArray) = (b.size > 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte()) || b.startsWith("\u0089PNG")
    /** The stand-in's face check: a picture of one flat colour (no lighter or darker part) shows no face. */
    private fun isBlank(b: ByteArray): Boolean {
        // A file that no ImageIO reader takes counts as blank, so it is refused as showing no
        // face.
        val img = ImageIO.read(ByteArrayInputStream(b)) ?: return true
        val lum = (0 until img.width step 8).flatMap { x -> (0 until img.height step 8).map { y -> img.getRGB(x, y) } }
            .map { ((it shr 16 and 255) * 3 + (it shr 8 and 255) * 6 + (it and 255)) / 10 }
        return lum.max() - lum.min() < 24
    }
    private fun isVideo(b: ByteArray) = (b.size > 8 && String(b, 4, 4, Charsets.ISO_8859_1) == "ftyp") ||
        (b.size > 4 && b[0] == 0x1A.toByte() && b[1] == 0x45.toByte() && b[2] == 0xDF.toByte() && b[3] == 0xA3.toByte())

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun load(): Json = StubFlows::class.java.getResourceAsStream("/stub-flows.json")!!.use { mapper.readValue(it, Map::class.java) as Json }
    }
}
