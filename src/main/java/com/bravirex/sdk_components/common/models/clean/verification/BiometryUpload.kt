/*
 * Describes a verification step that names a biometry type to upload. It parcels the type by its
 * constant name and looks the name up again on read.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import biometry.BiometryType
import verification.VerificationStep

data class BiometryUpload(
    val biometryType: BiometryType
) : VerificationStep(), Parcelable
{
    private class BiometryUploadCreator : Parcelable.Creator<BiometryUpload> {
        override fun createFromParcel(source: Parcel): BiometryUpload = source.run {
            // valueOf throws IllegalArgumentException when the stored name matches no BiometryType
            // constant. The !! also throws if the string read is null.
            val biometryType = BiometryType
                .valueOf(readString()!!)
            BiometryUpload(
                biometryType = biometryType
            )
        }

        override fun newArray(size: Int): Array<BiometryUpload?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(biometryType.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BiometryUpload> = BiometryUploadCreator()
    }
}
