/*
 * Models a proof-of-residency document that carries an optional document type alongside country
 * and region. It writes them to a Parcel in the order type, country, region, which is the order
 * createFromParcel reads them back.
 */
package com.bravirex.sdk_components.common.models.clean

import android.os.Parcel
import android.os.Parcelable
import app.verification3.DocumentType

data class ProofOfResidency(
    val porType: DocumentType? = null,
    override var country: Country? = null,
    override var region: String? = null
) : Parcelable, Document {
    override val id = "proof-of-residency"
    override val typeKey = "proofOfResidency"
    override val hasSubtype = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (porType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum is stored by its name, so valueOf can rebuild it only while a constant of
            // that name exists; an unknown name throws IllegalArgumentException.
            parcel.writeString(porType.name)
        }
        if (country == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            country!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(region)
    }

    companion object CREATOR : Parcelable.Creator<ProofOfResidency> {
        override fun createFromParcel(parcel: Parcel): ProofOfResidency {
            return ProofOfResidency(
                if (parcel.readInt() == 0) null else DocumentType.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else Country.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ProofOfResidency?> {
            return arrayOfNulls(size)
        }
    }

}
