/*
 * The parcelable document metadata and its server form. The parcel carries only the nullable
 * country code, so a null code survives the round trip; DocMetadataDto, by contrast, requires a
 * code.
 */
package com.bravirex.sdk_components.common.models.clean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Metadata of a document, such as the country that issued a national ID.
 */
data class DocMetadata(val countryCode: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryCode)
    }

    companion object CREATOR : Parcelable.Creator<DocMetadata> {
        override fun createFromParcel(parcel: Parcel) = DocMetadata(parcel.readString())

        override fun newArray(size: Int): Array<DocMetadata?> = arrayOfNulls(size)
    }
}

/**
 * The form of DocMetadata sent to the server.
 */
@Serializable
data class DocMetadataDto(val countryCode: String)
