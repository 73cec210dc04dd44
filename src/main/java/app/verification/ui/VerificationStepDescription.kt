/*
 * Maps each kind of verification step to what its preview row shows. Native steps get a drawable
 * and a string resource. Web steps get an icon URI and translated text and leave both resources
 * null. The view holder picks its rendering path from which of these fields are set.
 */
package app.verification.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import biometry.BiometryType
import verification.VerificationStep
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.verification.BiometryUpload
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.EmailVerification
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.clean.verification.SmsUpload
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep

/**
 * translation is copied when the description is made, so later changes to the step's translation
 * do not reach it.
 */
data class VerificationStepDescription(
    val verificationStep: VerificationStep,
    @DrawableRes val image: Int? = null,
    @StringRes val description: Int? = null,
    val imageURI: String? = null,
    val translation: String? = null,
) {

    companion object Factory {
        fun create(verificationStep: VerificationStep): VerificationStepDescription {
            // Branches are tested top to bottom with is, so the first type the step matches
            // decides its icon and label.
            return when (verificationStep) {
                is DocumentVerificationStep -> VerificationStepDescription(
                    verificationStep,
                    R.drawable.metamap_ic_document_icon,
                    R.string.metamap_label_upload_photos_proving_your_identity
                )
                is BiometryUpload -> {
                    // Biometry steps split by type. SELFIE and SELFIE_VIDEO share the selfie icon
                    // but use different labels, and every other type gets the voice icon and its
                    // own label.
                    return when (verificationStep.biometryType) {
                        BiometryType.SELFIE -> VerificationStepDescription(
                            verificationStep,
                            R.drawable.metamap_ic_biometric_selfie,
                            R.string.metamap_label_take_a_selfie
                        )
                        // Example: a BiometryUpload with SELFIE_VIDEO yields
                        // metamap_ic_biometric_selfie and the record-a-short-selfie-video label.
                        BiometryType.SELFIE_VIDEO -> VerificationStepDescription(
                            verificationStep,
                            R.drawable.metamap_ic_biometric_selfie,
                            R.string.metamap_label_record_a_short_selfie_video
                        )
                        else -> VerificationStepDescription(
                            verificationStep,
                            R.drawable.metamap_ic_biometric_selfie_voice,
                            R.string.metamap_label_elnetix_title
                        )
                    }
                }
                is ESignVerificationStep -> VerificationStepDescription(
                    verificationStep,
                    R.drawable.metamap_ic_esign,
                    R.string.metamap_label_signature_centerTitle
                )
                is SmsUpload -> VerificationStepDescription(
                    verificationStep,
                    R.drawable.metamap_ic_phone,
                    R.string.metamap_label_sms_check_action
                )
                is EmailVerification -> VerificationStepDescription(
                    verificationStep,
                    R.drawable.metamap_ic_email_verification_step,
                    R.string.metamap_label_email_validation_action
                )
                is WebVerificationStep -> VerificationStepDescription(
                    verificationStep,
                    imageURI = verificationStep.iconURI,
                    translation = verificationStep.translation
                )
                is LocationIntelligenceStep -> VerificationStepDescription(
                    verificationStep,
                    R.drawable.metamap_ic_location_verification_step,
                    R.string.metamap_label_location_validation_action
                )
                else -> {
                    // Any step type without a branch above ends here and throws, which stops the
                    // preview list from being built.
                    throw Exception("Unable to parse verification step")
                }
            }
        }
    }
}
