/*
 * Describes a web-based verification step by type, icon URI and translation URI, plus a
 * translation text that can be set after construction. Equality and hashing cover all four fields.
 * The parcel form is the four strings in declaration order.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import verification.VerificationStep

class WebVerificationStep(
    val type: String,
    val iconURI: String,
    val translationURI: String,
    var translation: String? = null
) : VerificationStep(), Parcelable {

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is WebVerificationStep) return false

        if (type != other.type) return false
        if (iconURI != other.iconURI) return false
        if (translationURI != other.translationURI) return false
        // translation is a var, so this object's equality and hash change once it is set; don't
        // set it while the step is a key in a hash-based map or set.
        if (translation != other.translation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + iconURI.hashCode()
        result = 31 * result + translationURI.hashCode()
        result = 31 * result + (translation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WebVerificationStep(type=$type, iconURI=$iconURI, translationURI=$translationURI, translation=$translation)"
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(iconURI)
        parcel.writeString(translationURI)
        parcel.writeString(translation)
    }

    companion object CREATOR : Parcelable.Creator<WebVerificationStep> {
        override fun createFromParcel(parcel: Parcel): WebVerificationStep {
            // Reads the strings in the order writeToParcel wrote them; the first three are
            // asserted non-null, while translation may come back null.
            return WebVerificationStep(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WebVerificationStep?> = arrayOfNulls(size)
    }

}
