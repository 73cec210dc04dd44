/*
 * Parcelable merchant id and name, either of which may be absent. The parcel writes and reads them
 * in one order, id then name, and a null comes back from readString as null.
 */
package com.bravirex.sdk_components.common.models.clean.prefetch

import android.os.Parcel
import android.os.Parcelable

/**
 * The merchant that runs the verification, as named in the token.
 */
data class Merchant(val merchantId: String?, val merchantName: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(merchantId)
        parcel.writeString(merchantName)
    }

    companion object CREATOR : Parcelable.Creator<Merchant> {
        override fun createFromParcel(parcel: Parcel) = Merchant(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Merchant?> = arrayOfNulls(size)
    }
}
