/*
 * Catalogues the errors the verification screens can show: each entry ties a string id to an icon,
 * a title, a subtitle and a button label resource, plus the action the button takes. Callers turn
 * an id string into an entry through fromId, which matches on the id text, not the constant name,
 * and falls back to OTHER. Many entries share every resource and differ only in id, so they look
 * alike on screen while code can still tell them apart. Because id and responseCode are var
 * properties on enum singletons, a change to either is seen by every holder of that entry.
 */
package app.verification3

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bravirex.metamap_sdk.R

/**
 * Every entry except SERVER_ERROR takes the RETRY default for verificationErrorAction.
 * responseCode starts as null for every entry and, being a var on a singleton, keeps whatever
 * value was last assigned to it.
 */
public enum class VerificationError constructor(
    public var id: String,
    @DrawableRes public val iconId: Int,
    @StringRes public val title: Int,
    @StringRes public val subtitle: Int,
    @StringRes public val primaryButtonLabel: Int,
    public val verificationErrorAction: ErrorAction = ErrorAction.RETRY,
    public var responseCode: Int? = null,
) {

    /**
     * INPUT_NOT_FOUND, INPUT_SKIPPED, INPUT_LOCKED, MEDIA_NOT_FOUND and VALIDATION_ERROR all reuse
     * the generic something-went-wrong icon and texts that OTHER shows, so on screen they look the
     * same and only id tells them apart.
     */
    INPUT_NOT_FOUND(
        "input.not.found",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    INPUT_SKIPPED(
        "input.skipped",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    INPUT_LOCKED(
        "input.locked",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    MEDIA_NOT_FOUND(
        "media.not.found",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    VALIDATION_ERROR(
        "validation.error",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    /**
     * fromId reaches this entry only with the exact string "413", not with a dotted key like most
     * others; its icon is shared with the small-size, decoding and PDF entries below.
     */
    DOCUMENT_LARGE_IMAGE(
        "413",
        R.drawable.metamap_ic_large_file_error,
        R.string.metamap_label_large_image_error,
        R.string.metamap_label_select_image_smaller_then,
        R.string.metamap_label_try_again,
    ),
    /**
     * Shares the large-file icon with DOCUMENT_LARGE_IMAGE but has its own title and the
     * larger-than subtitle.
     */
    DOCUMENT_SMALL_IMAGE_SIZE(
        "documentPhoto.smallImageSize",
        R.drawable.metamap_ic_large_file_error,
        R.string.metamap_error_too_small_image_title,
        R.string.metamap_label_select_image_larger_then,
        R.string.metamap_label_try_again,
    ),

    /**
     * Keeps the generic title but swaps in a decoding-specific subtitle and the large-file icon.
     */
    BITMAP_DECODING_ERROR(
        "bitmap.decodingError",
        R.drawable.metamap_ic_large_file_error,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_selected_image_decoding_error,
        R.string.metamap_label_try_again,
    ),

    DOCUMENT_PDF_TRANSFORMATION_FAILURE(
        "pdf.transformationError",
        R.drawable.metamap_ic_large_file_error,
        R.string.metamap_error_pdf_transformation,
        R.string.metamap_label_pdf_transformation_failed,
        R.string.metamap_label_try_again,
    ),

    DOCUMENT_UNREADABLE_DATA(
        "documentPhoto.noDocument",
        R.drawable.metamap_ic_nofaceindocerrorimage,
        R.string.metamap_label_nodocument_error_title,
        R.string.metamap_label_nodocument_error_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * DOCUMENT_IDENTICAL_IMAGES and DOCUMENT_SIMILAR_IMAGES carry identical resources, so a screen
     * built from them cannot tell the two apart; code must compare id or the entry itself.
     */
    DOCUMENT_IDENTICAL_IMAGES(
        "documentPhoto.identicalImages",
        R.drawable.metamap_ic_similar_doc_error,
        R.string.metamap_baseErrorScreen_fileMatchError_title,
        R.string.metamap_baseErrorScreen_fileMatchError_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_SIMILAR_IMAGES(
        "documentPhoto.similarImages",
        R.drawable.metamap_ic_similar_doc_error,
        R.string.metamap_baseErrorScreen_fileMatchError_title,
        R.string.metamap_baseErrorScreen_fileMatchError_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * DOCUMENT_SCREEN_PHOTO and DOCUMENT_GRAYSCALE likewise share every resource, both showing the
     * physical-document texts.
     */
    DOCUMENT_SCREEN_PHOTO(
        "documentPhoto.screenPhoto",
        R.drawable.metamap_ic_physical_doc_error,
        R.string.metamap_label_physical_error_title,
        R.string.metamap_label_physical_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_GRAYSCALE(
        "documentPhoto.grayscaleImage",
        R.drawable.metamap_ic_physical_doc_error,
        R.string.metamap_label_physical_error_title,
        R.string.metamap_label_physical_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_BLURRY_TEXT(
        "documentPhoto.blurryText",
        R.drawable.metamap_ic_document_blurry_error,
        R.string.metamap_label_document_blurryText_error_title,
        R.string.metamap_label_document_blurryText_error_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * DOCUMENT_BAD_TEXT, DOCUMENT_NO_TEXT and DOCUMENT_MISSING_FIELDS share all four resources;
     * the PDF417 and MRZ entries below keep the same bad-text title but change the icon, and the
     * MRZ pair also changes the subtitle.
     */
    DOCUMENT_BAD_TEXT(
        "documentPhoto.badText",
        R.drawable.metamap_ic_doc_no_text_error,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_badText_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_NO_TEXT(
        "documentPhoto.noText",
        R.drawable.metamap_ic_doc_no_text_error,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_badText_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_MISSING_FIELDS(
        "documentPhoto.missingFields",
        R.drawable.metamap_ic_doc_no_text_error,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_badText_error_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * The PDF417 pair keeps the bad-text title and subtitle but uses the incorrect-document icon,
     * the same icon DOCUMENT_TYPE_MISMATCH shows.
     */
    DOCUMENT_NO_PDF_417(
        "documentPhoto.noPdf417",
        R.drawable.metamap_ic_incorrect_document,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_badText_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_BAD_PDF_417(
        "documentPhoto.badPdf417",
        R.drawable.metamap_ic_incorrect_document,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_badText_error_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * NO_MRZ and BAD_MRZ share the MRZ icon and MRZ description; DOCUMENT_CROPPED also uses the
     * MRZ icon but with its own cropped texts.
     */
    DOCUMENT_NO_MRZ(
        "documentPhoto.noMrz",
        R.drawable.metamap_ic_mrz_error,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_mrz_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_BAD_MRZ(
        "documentPhoto.badMrz",
        R.drawable.metamap_ic_mrz_error,
        R.string.metamap_label_document_badText_error_title,
        R.string.metamap_label_document_mrz_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_TYPE_MISMATCH(
        "documentPhoto.typeMismatch",
        R.drawable.metamap_ic_incorrect_document,
        R.string.metamap_label_document_typeMismatch_error_title,
        R.string.metamap_label_document_typeMismatch_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_COUNTRY_MISMATCH(
        "documentPhoto.countryMismatch",
        R.drawable.metamap_ic_country_mismatch,
        R.string.metamap_label_document_countryMismatch_error_title,
        R.string.metamap_label_document_countryMismatch_error_description,
        R.string.metamap_label_try_again,
    ),
    DOCUMENT_NO_FACE(
        "documentPhoto.noFace",
        R.drawable.metamap_ic_noface_doc_error,
        R.string.metamap_label_document_noFace_error_title,
        R.string.metamap_label_document_noFace_error_description,
        R.string.metamap_label_try_again,
    ),

    DOCUMENT_CROPPED(
        "documentPhoto.croppedDocument",
        R.drawable.metamap_ic_mrz_error,
        R.string.metamap_label_document_image_cropped_error_title,
        R.string.metamap_label_document_image_cropped_error_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * SELFIE_VIDEO_CONVERSION_FAILED, SELFIE_VIDEO_MULTIPLE_FACES and SELFIE_PHOTO_MULTIPLE_FACES
     * show the generic OTHER resources rather than face-specific ones.
     */
    SELFIE_VIDEO_CONVERSION_FAILED(
        "selfieVideo.conversionFailed",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),

    SELFIE_VIDEO_MULTIPLE_FACES(
        "selfieVideo.multipleFaces",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    /**
     * SELFIE_VIDEO_NO_FACE and SELFIE_PHOTO_NO_FACE are identical apart from id, both showing the
     * no-face selfie icon with the face-not-detected title.
     */
    SELFIE_VIDEO_NO_FACE(
        "selfieVideo.noFace",
        R.drawable.metamap_ic_noface_selfie_error,
        R.string.metamap_label_biometric_face_not_detected,
        R.string.metamap_label_noface_descr_document_error,
        R.string.metamap_label_try_again,
    ),
    /**
     * The two selfie mask entries share icon and texts; ELNETIX_MASK_DETECTED reuses the same
     * texts but pairs them with the no-face selfie icon.
     */
    SELFIE_VIDEO_MASK_DETECTED(
        "selfieVideo.maskDetected",
        R.drawable.metamap_ic_selfie_mask_error,
        R.string.metamap_error_title_biometric_mask_detected,
        R.string.metamap_error_desc_biometric_mask_detected,
        R.string.metamap_label_try_again,
    ),
    SELFIE_PHOTO_MASK_DETECTED(
        "selfiePhoto.maskDetected",
        R.drawable.metamap_ic_selfie_mask_error,
        R.string.metamap_error_title_biometric_mask_detected,
        R.string.metamap_error_desc_biometric_mask_detected,
        R.string.metamap_label_try_again,
    ),
    /**
     * The only entry that uses the selfie validation icon, paired with its own face-not-detected
     * selfie texts.
     */
    SELFIE_PHOTO_VALIDATION_ERROR(
        "selfiePhoto.validationError",
        R.drawable.metamap_ic_selfie_validation_error,
        R.string.metamap_face_not_detected_selfie_error,
        R.string.metamap_face_not_detected_selfie_description,
        R.string.metamap_label_try_again,
    ),
    SELFIE_PHOTO_NO_FACE(
        "selfiePhoto.noFace",
        R.drawable.metamap_ic_noface_selfie_error,
        R.string.metamap_label_biometric_face_not_detected,
        R.string.metamap_label_noface_descr_document_error,
        R.string.metamap_label_try_again,
    ),
    SELFIE_PHOTO_MULTIPLE_FACES(
        "selfiePhoto.multipleFaces",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),

    /**
     * The id breaks the dotted pattern, and since fromId compares exactly, only "ElneTixTimeout"
     * with this casing matches. It is the only entry whose subtitle is 0, which Android treats as
     * no resource (Resources.ID_NULL), so code that loads subtitle must skip it here.
     */
    ELNETIX_TIMEOUT(
        "ElneTixTimeout",
        R.drawable.metamap_ic_timeout_error,
        R.string.metamap_label_error_vl_timeout,
        0,
        R.string.metamap_label_try_again,
    ),
    /**
     * Looked up by the voiceVideo id rather than anything like the constant name; it alone uses
     * the voice no-face icon.
     */
    ELNETIX_NOFACE(
        "voiceVideo.noFace",
        R.drawable.metamap_ic_noface_vl_error,
        R.string.metamap_label_error_vl_noface,
        R.string.metamap_label_error_vl_noface_description,
        R.string.metamap_label_try_again,
    ),
    ELNETIX_MASK_DETECTED(
        "voiceVideo.maskDetected",
        R.drawable.metamap_ic_noface_selfie_error,
        R.string.metamap_error_title_biometric_mask_detected,
        R.string.metamap_error_desc_biometric_mask_detected,
        R.string.metamap_label_try_again,
    ),
    /**
     * Shows the same resources as OTHER, so a system failure and an unknown id render alike and
     * only id differs.
     */
    SYSTEM_INTERNAL_ERROR(
        "system.internalError",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    /**
     * OTHER is the fallback of fromId. Its id starts as "other" but fromId overwrites it with any
     * unknown lookup id.
     */
    OTHER(
        "other",
        R.drawable.metamap_ic_error_other,
        R.string.metamap_label_something_went_wrong,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    /**
     * The five email entries share the email icon, but each has its own title and description, so
     * unlike the phone group they read differently on screen.
     */
    INVALID_EMAIL(
        "emailAddressWithConfirmationCode.invalidEmail",
        R.drawable.metamap_ic_email_verification_step,
        R.string.metamap_error_title_invalid_email,
        R.string.metamap_error_description_invalid_email,
        R.string.metamap_label_try_again,
    ),
    EMAIL_RESEND_LOCKED(
        "emailAddressWithConfirmationCode.resendLocked",
        R.drawable.metamap_ic_email_verification_step,
        R.string.metamap_error_title_email_resend_locked,
        R.string.metamap_error_description_email_resend_locked,
        R.string.metamap_label_try_again,
    ),
    EMAIL_TOO_MANY_RESENDS(
        "emailAddressWithConfirmationCode.tooManyResends",
        R.drawable.metamap_ic_email_verification_step,
        R.string.metamap_error_title_too_many_resends,
        R.string.metamap_error_description_too_many_resends,
        R.string.metamap_label_try_again,
    ),
    EMAIL_WRONG_CONFIRMATION_CODE(
        "emailAddressWithConfirmationCode.wrongConfirmationCode",
        R.drawable.metamap_ic_email_verification_step,
        R.string.metamap_error_title_wrong_email_confirmation_code,
        R.string.metamap_error_description_wrong_email_confirmation_code,
        R.string.metamap_label_try_again,
    ),
    EMAIL_CONFIRMATION_CODE_TOO_MANY_ATTEMPTS(
        "emailAddressWithConfirmationCode.tooManyAttempts",
        R.drawable.metamap_ic_email_verification_step,
        R.string.metamap_error_title_email_confirmation_code_too_many_attempts,
        R.string.metamap_error_description_email_confirmation_code_too_many_attempts,
        R.string.metamap_label_try_again,
    ),
    /**
     * All six phone entries use the phone icon and the same incorrect-code string for both title
     * and subtitle, so every phone failure, an invalid number included, reads the same and only id
     * separates them.
     */
    PHONE_WRONG_CONFIRMATION_CODE(
        "phoneNumberWithConfirmationCode.wrongConfirmationCode",
        R.drawable.metamap_ic_phone,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_try_again,
    ),
    PHONE_RESEND_LOCKED(
        "phoneNumberWithConfirmationCode.resendLocked",
        R.drawable.metamap_ic_phone,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_try_again,
    ),
    PHONE_TOO_MANY_ATTEMPTS(
        "phoneNumberWithConfirmationCode.tooManyAttempts",
        R.drawable.metamap_ic_phone,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_try_again,
    ),
    PHONE_TOO_MANY_RESENDS(
        "phoneNumberWithConfirmationCode.tooManyResends",
        R.drawable.metamap_ic_phone,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_try_again,
    ),
    PHONE_NOT_ENOUGH_PARAMS(
        "phoneNumberWithConfirmationCode.notEnoughParams",
        R.drawable.metamap_ic_phone,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_try_again,
    ),
    PHONE_INVALID_PHONE_NUMBER(
        "phoneNumberWithConfirmationCode.invalidPhoneNumber",
        R.drawable.metamap_ic_phone,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_sms_check_code_incorrect,
        R.string.metamap_label_try_again,
    ),
    CONNECTION_DATA_RESTRICTED(
        "connectionData.restricted",
        R.drawable.metamap_ic_country_restricted,
        R.string.metamap_label_ip_title,
        R.string.metamap_label_ip_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * fromId matches on the id, so "connectionData.vpnDetected" returns this entry; the constant
     * name plays no part in lookup.
     */
    CONNECTION_DATA_VPM_DETECTED(
        "connectionData.vpnDetected",
        R.drawable.metamap_ic_vpn_detected,
        R.string.metamap_label_vpn_title,
        R.string.metamap_label_vpn_description,
        R.string.metamap_label_try_again,
    ),
    /**
     * Reuses the check-your-internet subtitle that the generic entries show, but has its own title
     * and icon.
     */
    NO_INTERNET_CONNECTION(
        "no.internet.connection",
        R.drawable.metamap_bg_no_connection,
        R.string.metamap_label_no_internet_connection_title,
        R.string.metamap_label_check_your_internet,
        R.string.metamap_label_try_again,
    ),
    /**
     * Passes CLOSE as the sixth argument, matching its close label, while responseCode still takes
     * its null default.
     */
    SERVER_ERROR(
        "server.error",
        R.drawable.metamap_bg_server_error,
        R.string.metamap_label_server_error_title,
        R.string.metamap_label_server_error_description,
        R.string.metamap_label_close,
        ErrorAction.CLOSE,
    );

    public companion object {
        // Unknown ids fall back to OTHER, which then carries the given id
        @Suppress("ComplexMethod")
        public fun fromId(id: String?): VerificationError {
            // A null id skips the search and returns OTHER untouched, so OTHER keeps whatever id
            // an earlier unknown lookup wrote. Example: fromId("documentPhoto.noMrz") returns
            // DOCUMENT_NO_MRZ; fromId("abc") finds nothing, sets OTHER.id to "abc" and returns
            // OTHER; a later fromId("abc") then finds OTHER in the scan itself; fromId("other")
            // after that misses, falls back and writes "other" back. Matching is exact and
            // case-sensitive, and takes the first hit in declaration order.
            return id?.let { values().find { it.id == id } } ?: OTHER.also { if (id != null) it.id = id }
        }
    }
}
