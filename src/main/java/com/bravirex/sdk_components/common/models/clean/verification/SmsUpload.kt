/*
 * Carries one optional flag for an SMS upload step, with equality on that flag and a parcel form
 * of a single int.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import verification.VerificationStep

class SmsUpload(
    val optional: Boolean
) : VerificationStep(), Parcelable {

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SmsUpload) return false

        if (optional != other.optional) return false

        return true
    }

    override fun hashCode(): Int {
        // Keeps hashing consistent with equals: true hashes to 1 and false to 0.
        return if (optional) 1 else 0
    }

    override fun toString(): String {
        return "SmsUpload(optional=$optional)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (optional) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SmsUpload> {
        override fun createFromParcel(parcel: Parcel): SmsUpload {
            // Any nonzero int reads as true, so the 1 or 0 written by writeToParcel round-trips
            // the flag.
            val optional = parcel.readInt() != 0
            return SmsUpload(optional)
        }

        override fun newArray(size: Int): Array<SmsUpload?> = arrayOfNulls(size)
    }

}
