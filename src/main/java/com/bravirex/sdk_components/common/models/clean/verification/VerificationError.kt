/*
 * Pairs an error type from app.verification3 with optional ErrorDetails, and compares both fields
 * for equality. It parcels the type by its enum name, followed by the details as a nested
 * parcelable.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import app.verification3.VerificationError as VerificationErrorType

class VerificationError(
    val type: VerificationErrorType,
    val details: ErrorDetails? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is VerificationError) return false

        if (type != other.type) return false
        if (details != other.details) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: with null details the second term is 0, so the hash is 31 times the type's
        // hash, which stays consistent with equals.
        return 31 * type.hashCode() + (details?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "VerificationError(type=$type, details=$details)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The name, not the ordinal, is written so that createFromParcel can resolve it with
        // valueOf; a name with no matching constant makes valueOf throw IllegalArgumentException.
        parcel.writeString(type.name)
        parcel.writeParcelable(details, flags)
    }

    companion object CREATOR : Parcelable.Creator<VerificationError> {
        override fun createFromParcel(parcel: Parcel): VerificationError {
            val type = VerificationErrorType.valueOf(parcel.readString()!!)
            // This class's loader is passed so the nested ErrorDetails class can be found; a null
            // written for details reads back as null.
            val details = parcel.readParcelable<ErrorDetails>(VerificationError::class.java.classLoader)
            return VerificationError(type, details)
        }

        override fun newArray(size: Int): Array<VerificationError?> = arrayOfNulls(size)
    }

}
