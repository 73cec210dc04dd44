/*
 * Parcelable carrier of an input error's message and reason, either of which may be null. Both
 * sides use the same order, message first, so swapping it on one side alone would exchange the
 * two.
 */
package com.bravirex.sdk_components.common.models.clean.input

import android.os.Parcel
import android.os.Parcelable

/**
 * The server's text for an input error and the reason behind it.
 */
data class InputErrorDetail(val message: String?, val reason: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(reason)
    }

    companion object CREATOR : Parcelable.Creator<InputErrorDetail> {
        override fun createFromParcel(parcel: Parcel) =
            InputErrorDetail(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<InputErrorDetail?> = arrayOfNulls(size)
    }
}
