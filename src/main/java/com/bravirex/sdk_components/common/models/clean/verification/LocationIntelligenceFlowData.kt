/*
 * Holds the settings for a location step: a mandatory flag, a float accuracy and an int time-out.
 * They are parcelled in that order as int, float, int.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable

data class LocationIntelligenceFlowData(
    val isMandatory: Boolean,
    val accuracy: Float,
    val locationTimeOut: Int,
) : Parcelable {
    private class LocationIntelligenceFlowDataCreator:
        Parcelable.Creator<LocationIntelligenceFlowData> {
        override fun createFromParcel(source: Parcel) = source.run {
            LocationIntelligenceFlowData(
                isMandatory = readInt() != 0,
                accuracy = readFloat(),
                locationTimeOut = readInt()
            )
        }

        override fun newArray(size: Int): Array<LocationIntelligenceFlowData?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(if (isMandatory) 1 else 0)
        writeFloat(accuracy)
        writeInt(locationTimeOut)

    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationIntelligenceFlowData> =
            LocationIntelligenceFlowDataCreator()
    }
}
