/*
 * Defines a verification step with no fields, made Parcelable so it can be passed like the other
 * steps.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import verification.VerificationStep

class ConsentVerificationStep : VerificationStep(), Parcelable
{
    private class ConsentVerificationStepCreator : Parcelable.Creator<ConsentVerificationStep> {
        override fun createFromParcel(source: Parcel): ConsentVerificationStep = source.run {
            // The single placeholder int written by writeToParcel is read and discarded here. This
            // keeps the reader's position in the parcel in step with the writer.
            readInt()
            ConsentVerificationStep()
        }

        override fun newArray(size: Int): Array<ConsentVerificationStep?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(1)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConsentVerificationStep> = ConsentVerificationStepCreator()
    }
}
