/*
 * Picks the oval icon and the display label for each of five supported Document subtypes. Both
 * functions dispatch on the runtime type in the same order. A new Document subtype has to be added
 * to both, or each throws IllegalArgumentException for it.
 */
package app.rallatro

import android.content.Context
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency

// Maps [Document] objects to UI data (icons, labels).
internal object DocumentUiMapper {

/**
 * The drawable ID depends only on the runtime type, never on any field of the document. A class
 * extending one of these types takes the first branch it satisfies.
 */
internal fun iconRes(document: Document): Int = when (document) {
    is CustomDoc -> R.drawable.metamap_ic_custom_doc_oval
    is Passport -> R.drawable.metamap_ic_passport_oval
    is NationalId -> R.drawable.metamap_ic_national_id_oval
    is DrivingLicense -> R.drawable.metamap_ic_driving_license_oval
    is ProofOfResidency -> R.drawable.metamap_ic_proof_of_address_oval
    else -> throw IllegalArgumentException("Unhandled document")
}

/**
 * Any Document type outside these five throws IllegalArgumentException, as iconRes does. A
 * national ID uses its subtype title and falls back to the generic label only when that is null.
 */
internal fun label(context: Context, document: Document): String = when (document) {
    is CustomDoc -> document.title
    is Passport -> context.getString(R.string.metamap_label_passport)
    is NationalId -> document.documentSubtypeTitle
        ?: context.getString(R.string.metamap_label_national_id)
    is DrivingLicense -> context.getString(R.string.metamap_label_drivers_license)
    is ProofOfResidency -> context.getString(R.string.metamap_label_proof_of_address)
    else -> throw IllegalArgumentException("Unhandled document")
}
}
