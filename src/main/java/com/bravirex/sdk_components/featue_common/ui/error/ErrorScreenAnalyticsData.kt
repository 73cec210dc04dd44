/*
 * Carries the two analytics names for the error screen across a Parcel. The private constructor
 * reads the strings in the same order that writeToParcel writes them. Both values are required, so
 * a null read fails at the non-null assertion.
 */
package com.bravirex.sdk_components.featue_common.ui.error

import android.os.Parcel
import android.os.Parcelable

internal data class ErrorScreenAnalyticsData(
    val primaryButtonName: String,
    val errorScreenName: String,
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primaryButtonName)
        parcel.writeString(errorScreenName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ErrorScreenAnalyticsData> {

        override fun createFromParcel(parcel: Parcel): ErrorScreenAnalyticsData =
            ErrorScreenAnalyticsData(parcel)

        override fun newArray(size: Int): Array<ErrorScreenAnalyticsData?> = arrayOfNulls(size)
    }
}
