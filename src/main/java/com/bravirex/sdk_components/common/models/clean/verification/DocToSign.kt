/*
 * Holds a document's id and URL and parcels them as two strings in a fixed order.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable

data class DocToSign(
    val id: String,
    val url: String
) : Parcelable
{
    private class DocToSignCreator : Parcelable.Creator<DocToSign> {
        override fun createFromParcel(source: Parcel): DocToSign = source.run {
            // Named arguments are evaluated in source order, so id is read before url, matching
            // the write order. Both reads assert that the string is non-null.
            DocToSign(
                id = readString()!!,
                url = readString()!!
            )
        }

        override fun newArray(size: Int): Array<DocToSign?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocToSign> = DocToSignCreator()
    }
}
