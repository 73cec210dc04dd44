/*
 * Models a passport document that holds only an optional country and region, and flattens them
 * into a Parcel that Android can rebuild through CREATOR.
 */
package com.bravirex.sdk_components.common.models.clean

import android.os.Parcel
import android.os.Parcelable

data class Passport(
    override var country: Country? = null,
    override var region: String? = null
) : Parcelable, Document {
    override val id = "passport"
    override val typeKey = "passport"
    override val hasSubtype = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 flag means no Country body follows. createFromParcel reads this flag first, so
        // region must stay after the country body.
        if (country == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            country!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(region)
    }


    companion object CREATOR : Parcelable.Creator<Passport> {
        override fun createFromParcel(parcel: Parcel): Passport {
            return Passport(
                if (parcel.readInt() == 0) null else Country.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Passport?> {
            return arrayOfNulls(size)
        }
    }

}
