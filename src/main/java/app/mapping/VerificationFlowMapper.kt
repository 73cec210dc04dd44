/*
 * Converts a VerificationFlowResponse into the client-side VerificationFlow. Missing fields get
 * defaults: "NONE" for id and name, false for the gallery flag and an empty country list.
 * buildVerificationSteps appends steps in a fixed order: location, document groups, biometry, SMS,
 * email, e-signature, then consent. Each step is gated by a flag or string in
 * verificationPatternsResponse, and the returned list keeps that order.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.verification.ConsentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.BiometryUpload
import com.bravirex.sdk_components.common.models.clean.verification.EmailVerification
import com.bravirex.sdk_components.common.models.clean.verification.SmsUpload
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.socket.response.join_room.VerificationFlowResponse
import biometry.BiometryType
import kotlinx.serialization.json.Json
import verification.VerificationStep

internal fun VerificationFlowResponse.toVerificationFlow(json: Json): VerificationFlow {
    return VerificationFlow(
        id = this.id ?: "NONE",
        name = this.name ?: "NONE",
        verificationSteps = buildVerificationSteps(this, json),
        denyUploadsFromMobileGallery = this.denyUploadsFromMobileGallery ?: false,
        pinnedCountries = this.pinnedCountries,
        supportedCountries = this.supportedCountries ?: emptyList(),
        logoUrl = this.logoUrl,
        ipValidation = this.ipValidationResponse?.mapIpValidation(),
    )
}

private fun buildVerificationSteps(
    verificationFlow: VerificationFlowResponse,
    json: Json,
): List<VerificationStep> {
    val verificationSteps = mutableListOf<VerificationStep>()
    // vpr may be null. With a null vpr, every ?. check below adds no location, biometry, SMS,
    // e-signature or consent step. Document groups are still added, along with one required email
    // step.
    val vpr = verificationFlow.verificationPatternsResponse

    if (vpr?.isHighAccuracyLocationValidation == true &&
        verificationFlow.locationIntelligenceFlowMetadata != null) {
        verificationSteps.add(verificationFlow.locationIntelligenceFlowMetadata.mapLocationStep())
    }

    val documentGroups = verificationFlow.mapDocumentGroups(json)
    // Each document group becomes its own step indexed by its position in the list. For example,
    // three groups give steps with indexes 0, 1 and 2.
    documentGroups.forEachIndexed { index, group ->
        verificationSteps.add(DocumentVerificationStep(group, index))
    }

    // A null or unrecognised biometrics string adds nothing. "voice+liveness" adds two steps,
    // voice liveness first and then selfie video.
    when (vpr?.biometrics) {
        "selfie" -> verificationSteps.add(BiometryUpload(BiometryType.SELFIE))
        "voice+liveness" -> {
            verificationSteps.add(BiometryUpload(BiometryType.VOICE_LIVENESS))
            verificationSteps.add(BiometryUpload(BiometryType.SELFIE_VIDEO))
        }
        "liveness" -> verificationSteps.add(BiometryUpload(BiometryType.SELFIE_VIDEO))
    }

    // Only "sms" and "sms+optional" add an SMS step. Any other value, including null, adds none.
    when (vpr?.phoneOwnershipValidation) {
        "sms" -> verificationSteps.add(SmsUpload(optional = false))
        "sms+optional" -> verificationSteps.add(SmsUpload(optional = true))
    }

    // Any value other than "none" adds an email step, including null or an unknown string. Only
    // "optional" makes that step optional.
    if (vpr?.emailOwnershipValidation != "none") {
        verificationSteps.add(EmailVerification(
            optional = vpr?.emailOwnershipValidation == "optional",
            5,
            30000
        ))
    }

    if (vpr?.electronicSignatureDocumentValidation == true) {
        // If electronicSignatureResponse is null, no e-signature step is added even when the flag
        // is true.
        val esignStep = verificationFlow.electronicSignatureResponse?.mapESignStep()
        esignStep?.let { verificationSteps.add(it) }
    }

    if (vpr?.brazilCreditCheck == true) {
        verificationSteps.add(ConsentVerificationStep())
    }

    return verificationSteps
}
