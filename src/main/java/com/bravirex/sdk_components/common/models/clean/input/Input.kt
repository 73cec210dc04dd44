/*
 * Describes one input's processing outcome: an id, plus an optional status, group, data and error,
 * with value-based equality and Parcel support. InputData and InputError are nested into the same
 * Parcel through their own writeToParcel and CREATOR. The read order in createFromParcel must
 * therefore mirror writeToParcel exactly.
 */
package com.bravirex.sdk_components.common.models.clean.input

import android.os.Parcel
import android.os.Parcelable
import app.upload.status.ProcessingStatus

class Input(
    private val inputId: String,
    val status: ProcessingStatus?,
    val group: Int? = null,
    val inputData: InputData? = null,
    val error: InputError? = null
) :
    Parcelable {

    /**
     * Exposes the private constructor value read-only under the name id.
     */
    val id
        get() = inputId

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all five fields, with the nested data and error compared through their own equals,
     * so inputs rebuilt from separate parcels with the same contents are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Input) return false

        if (inputId != other.inputId) return false
        if (status != other.status) return false
        if (group != other.group) return false
        if (inputData != other.inputData) return false
        if (error != other.error) return false

        return true
    }

    override fun toString(): String {
        return "Input(id=$inputId, " +
                "status=$status, " +
                "group=$group, " +
                "inputData=$inputData, " +
                "error=$error)"
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, and a null field hashes to 0
        // through Kotlin's nullable hashCode. An input with only an id set therefore hashes to
        // 31^4 times the id's hash.
        var result = inputId.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + group.hashCode()
        result = 31 * result + inputData.hashCode()
        result = 31 * result + error.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(inputId)
        // Status is written as its enum name after a presence flag, and group as a raw int after
        // its own flag, so a present group of 0 stays distinct from null.
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(status.name)
        }
        if (group == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(group)
        }
        if (inputData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            inputData.writeToParcel(parcel, flags)
        }
        if (error == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            error.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Input> {
        override fun createFromParcel(parcel: Parcel): Input {
            return Input(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else ProcessingStatus.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else InputData.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else InputError.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Input?> {
            return arrayOfNulls(size)
        }
    }
}
