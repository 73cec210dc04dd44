/*
 * Models a national ID document with two pages and an optional subtype title. It supplies the
 * Document properties, a field map, a JSON form of its metadata and Parcel support. writeToParcel
 * and CREATOR.createFromParcel must agree on field order: country, region, subtype title, then
 * metadata. Each nullable object is preceded by an int flag, 0 for null and 1 for present.
 */
package com.bravirex.sdk_components.common.models.clean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.verification3.toDto

data class NationalId(
    override var country: Country? = null,
    override var region: String? = null,
    val documentSubtypeTitle: String? = null,
    val metadata: DocMetadata? = null
) : Parcelable, Document {
    override val id = "national-id"
    override val typeKey = "nationalId"
    override val hasSubtype = true
    override val pagesCount get() = 2

    /**
     * Yields a one-entry map keyed documentSubtype when a subtype title is set, and null rather
     * than an empty map when it is not.
     */
    override fun toFieldMap(): Map<String, String>? {
        return documentSubtypeTitle?.let { mapOf("documentSubtype" to it) }
    }

    /**
     * Null when there is no metadata or it has no country code; otherwise the JSON text of the
     * metadata's DTO form.
     */
    override fun serialize(): String? {
        return metadata?.toDto()?.let {
            Json.encodeToString(
                it
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The leading flag tells the reader whether a Country body follows; the nested object then
        // writes its own fields inline, ahead of region.
        if (country == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            country!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(region)
        parcel.writeString(documentSubtypeTitle)
        if (metadata == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            metadata!!.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<NationalId> {
        override fun createFromParcel(parcel: Parcel): NationalId {
            return NationalId(
                if (parcel.readInt() == 0) null else Country.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else DocMetadata.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<NationalId?> {
            return arrayOfNulls(size)
        }
    }

}
