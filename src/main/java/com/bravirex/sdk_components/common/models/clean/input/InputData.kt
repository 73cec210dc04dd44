/*
 * Holds the optional page results and country code for an input, compared by value. It passes
 * through a Parcel as a page flag, the page body if present, then the country code string.
 */
package com.bravirex.sdk_components.common.models.clean.input

import android.os.Parcel
import android.os.Parcelable

class InputData(
    private val inputDataPages: InputDataPages? = null,
    val countryCode: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InputData) return false

        if (inputDataPages != other.inputDataPages) return false
        if (countryCode != other.countryCode) return false

        return true
    }

    override fun toString(): String {
        return "InputData(inputDataPages=$inputDataPages, countryCode=$countryCode)"
    }

    override fun hashCode(): Int {
        // A null inputDataPages or countryCode contributes 0, so an instance with neither set
        // hashes to 0.
        var result = inputDataPages.hashCode()
        result = 31 * result + countryCode.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag comes before the pages body because createFromParcel must know whether to call
        // InputDataPages.CREATOR before it reads countryCode.
        if (inputDataPages == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            inputDataPages.writeToParcel(parcel, flags)
        }
        parcel.writeString(countryCode)
    }

    companion object CREATOR : Parcelable.Creator<InputData> {
        override fun createFromParcel(parcel: Parcel): InputData {
            return InputData(
                if (parcel.readInt() == 0) null else InputDataPages.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InputData?> {
            return arrayOfNulls(size)
        }
    }
}
