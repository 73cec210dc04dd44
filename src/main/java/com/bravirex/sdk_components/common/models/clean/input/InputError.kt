/*
 * Describes an input's error by a required code, whether it is optional, and an optional detail,
 * with value equality and Parcel support. The parcel holds the code, the optional flag, then a
 * presence flag and the detail body, read back in that order.
 */
package com.bravirex.sdk_components.common.models.clean.input

import android.os.Parcel
import android.os.Parcelable

class InputError(val code: String,
                 /*** If the input is optional or mandatory.
                  ***/
                 private val optional: Boolean,
                 val inputErrorDetail: InputErrorDetail? = null)
    : Parcelable {

    val isOptional
        get() = optional

    /**
     * mandatory is declared below this getter, but the getter reads it only when called, after
     * construction has set it to the inverse of optional.
     */
    val isMandatory
        get() = mandatory
    private val mandatory = !optional

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InputError) return false

        if (code != other.code) return false
        if (optional != other.optional) return false
        if (inputErrorDetail != other.inputErrorDetail) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        // The boolean folds in as 1 or 0. For example, a code hash h with optional true and a null
        // detail gives 31*(31*h+1).
        result = 31 * result + (if (optional) 1 else 0)
        result = 31 * result + inputErrorDetail.hashCode()
        return result
    }

    override fun toString(): String {
        return "InputError(code=$code, optional=$optional, inputErrorDetail=$inputErrorDetail)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeInt(if (optional) 1 else 0)
        if (inputErrorDetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            inputErrorDetail.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<InputError> {
        override fun createFromParcel(parcel: Parcel): InputError {
            // The !! throws if the string is missing, because code must be non-null.
            return InputError(
                parcel.readString()!!,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else InputErrorDetail.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<InputError?> {
            return arrayOfNulls(size)
        }
    }
}
