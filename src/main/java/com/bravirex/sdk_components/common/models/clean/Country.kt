/*
 * Country parcels itself by hand so that its DocumentSubtype list, which is not Parcelable, can
 * travel as plain strings. writeToParcel and createFromParcel must keep exactly the same field
 * order.
 */
package com.bravirex.sdk_components.common.models.clean

import android.os.Parcel
import android.os.Parcelable

/**
 * A country as the pickers show it: ISO-2 code, localized name and dialing code. isSupported is
 * false for the countries the SDK does not serve. Countries from the server also carry the
 * national-ID subtypes.
 */
data class Country(
    val code: String,
    val name: String,
    val dialingCode: Int = 0,
    val isSupported: Boolean = true,
    val documentSubtypes: List<DocumentSubtype>? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The subtypes go as a count, -1 for none, then an id and a name for each.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeInt(dialingCode)
        parcel.writeInt(if (isSupported) 1 else 0)
        // -1 keeps null apart from empty. A null list writes -1 and reads back as null, while an
        // empty list writes 0 and reads back as an empty list.
        parcel.writeInt(documentSubtypes?.size ?: -1)
        documentSubtypes?.forEach {
            parcel.writeString(it.id)
            parcel.writeString(it.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt().takeIf { it >= 0 }?.let { size ->
                    List(size) { DocumentSubtype(parcel.readString()!!, parcel.readString()!!) }
                }
            )
        }

        override fun newArray(size: Int): Array<Country?> = arrayOfNulls(size)
    }
}

/**
 * A national-ID subtype a country accepts.
 */
data class DocumentSubtype(val id: String, val name: String)
