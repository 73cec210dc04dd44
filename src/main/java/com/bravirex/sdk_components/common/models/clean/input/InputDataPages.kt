/*
 * Wraps a single flag for whether the front page succeeded, with value equality and a Parcel form
 * of one int.
 */
package com.bravirex.sdk_components.common.models.clean.input

import android.os.Parcel
import android.os.Parcelable

class InputDataPages(private val frontSuccessful: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InputDataPages) return false

        return frontSuccessful == other.frontSuccessful
    }

    override fun hashCode(): Int {
        // Uses the same 1 or 0 that is written to the Parcel, so the only two possible instances
        // hash to 1 and 0.
        return if (frontSuccessful) 1 else 0
    }

    override fun toString(): String {
        return "InputDataPages(frontSuccessful=$frontSuccessful)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (frontSuccessful) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<InputDataPages> {
        override fun createFromParcel(parcel: Parcel): InputDataPages {
            // Any nonzero int reads back as true, not just the 1 that writeToParcel produces.
            return InputDataPages(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<InputDataPages?> {
            return arrayOfNulls(size)
        }
    }
}
