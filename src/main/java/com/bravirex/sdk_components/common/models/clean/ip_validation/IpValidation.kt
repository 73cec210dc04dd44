/*
 * Parcelable list of the allowed region codes, written and read as a single string list.
 */
package com.bravirex.sdk_components.common.models.clean.ip_validation

import android.os.Parcel
import android.os.Parcelable

/**
 * The ISO-2 codes of the countries the flow accepts connections from.
 */
data class IpValidation(val allowedRegions: List<String>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(allowedRegions)
    }

    companion object CREATOR : Parcelable.Creator<IpValidation> {
        /**
         * createStringArrayList returns null only for a list written as null, which the non-null
         * field rules out, so the !! holds for parcels written by this class.
         */
        override fun createFromParcel(parcel: Parcel) = IpValidation(parcel.createStringArrayList()!!)

        override fun newArray(size: Int): Array<IpValidation?> = arrayOfNulls(size)
    }
}
