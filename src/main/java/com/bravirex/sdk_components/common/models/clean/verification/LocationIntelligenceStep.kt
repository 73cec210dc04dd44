/*
 * Wraps one LocationIntelligenceFlowData as a verification step, and parcels it by handing the
 * whole parcel to that object, so the step writes nothing of its own.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import verification.VerificationStep

class LocationIntelligenceStep(
    val verificationFDLocationIntelligence: LocationIntelligenceFlowData
) : VerificationStep(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        verificationFDLocationIntelligence.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<LocationIntelligenceStep> {
        override fun createFromParcel(parcel: Parcel): LocationIntelligenceStep {
            // No header needs skipping here; the wrapped data's creator reads back exactly what
            // its own writeToParcel wrote.
            return LocationIntelligenceStep(LocationIntelligenceFlowData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<LocationIntelligenceStep?> = arrayOfNulls(size)
    }


}
