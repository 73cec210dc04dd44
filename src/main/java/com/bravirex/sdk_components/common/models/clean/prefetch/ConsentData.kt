/*
 * A consent the user must accept, parcelled by hand as two strings followed by a string list.
 */
package com.bravirex.sdk_components.common.models.clean.prefetch

import android.os.Parcel
import android.os.Parcelable

/**
 * A consent the user must give for the verification: its type, its text and the points it lists.
 */
data class ConsentData(
    val type: String,
    val text: String,
    val items: List<String>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(text)
        parcel.writeStringList(items)
    }

    companion object CREATOR : Parcelable.Creator<ConsentData> {
        /**
         * The reads mirror the write order of type, text, then items. The !! calls rely on a
         * parcel from writeToParcel, where none of the three can be null.
         */
        override fun createFromParcel(parcel: Parcel) =
            ConsentData(parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!)

        override fun newArray(size: Int): Array<ConsentData?> = arrayOfNulls(size)
    }
}
