/*
 * Returns true only when a Document is the named subtype, a driving licence or a national ID, and
 * its country code equals "BR". Any other subtype or a null country gives false.
 */
package app.common

import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId

fun Document.isBrazilianDrivingLicense(): Boolean {
    if (this is DrivingLicense) {
        return this.country?.let { it.code == "BR" } ?: false
    }
    return false
}

fun Document.isBrazilianNationalId(): Boolean {
    if (this is NationalId) {
        return this.country?.let { it.code == "BR" } ?: false
    }
    return false
}
