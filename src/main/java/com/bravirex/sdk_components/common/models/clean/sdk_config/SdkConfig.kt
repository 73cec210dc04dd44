/*
 * Wraps one optional privacy-policy URI and parcels it as a single string in both directions.
 */
package com.bravirex.sdk_components.common.models.clean.sdk_config

import android.os.Parcel
import android.os.Parcelable

data class SdkConfig(
    val privacyPolicyUri: String?
) : Parcelable
{
    private class SdkConfigCreator : Parcelable.Creator<SdkConfig> {
        override fun createFromParcel(source: Parcel) = source.run {
            // readString may return null, which matches the nullable field, so an absent URI
            // round-trips as null.
            val privacyPolicyUri = readString()
            SdkConfig(privacyPolicyUri = privacyPolicyUri)
        }

        override fun newArray(size: Int): Array<SdkConfig?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(privacyPolicyUri)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SdkConfig> = SdkConfigCreator()
    }
}
