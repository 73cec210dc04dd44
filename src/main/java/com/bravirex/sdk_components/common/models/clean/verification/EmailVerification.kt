/*
 * Holds the settings for an email verification step: whether it is optional, an attempt limit and
 * a cool-down value. All three are parcelled as ints.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import verification.VerificationStep

data class EmailVerification(
    val optional: Boolean,
    val attemptLimit: Int,
    val coolDown: Int
) : VerificationStep(), Parcelable
{
    private class EmailVerificationCreator : Parcelable.Creator<EmailVerification> {
        override fun createFromParcel(source: Parcel): EmailVerification = source.run {
            // The Boolean travels as an int. writeToParcel stores 1 for true and 0 for false, and
            // any non-zero value reads back as true.
            val optional = readInt() != 0
            // attemptLimit must be read before coolDown. Both are ints, so swapping the reads
            // would silently exchange their values.
            val attemptLimit = readInt()
            val coolDown = readInt()
            EmailVerification(optional, attemptLimit, coolDown)
        }

        override fun newArray(size: Int): Array<EmailVerification?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(if (optional) 1 else 0)
        writeInt(attemptLimit)
        writeInt(coolDown)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmailVerification> = EmailVerificationCreator()
    }
}
