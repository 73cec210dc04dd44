/*
 * Defines a sealed family of error-detail payloads. Each subclass is parcelled by its own private
 * creator and its own CREATOR field. Each writeToParcel writes only the subclass's fields and no
 * type marker. A reader of that raw data must therefore already know which subclass's CREATOR to
 * call.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable

sealed class ErrorDetails : Parcelable {
    /**
     * The defaults make RestrictionErrorDetails() mean not optional with zero tries. Both fields
     * are parcelled as ints, with optional stored as 1 or 0.
     */
    data class RestrictionErrorDetails(
        val optional: Boolean = false,
        val triesCount: Int = 0,
    ) : ErrorDetails() {
        private class RestrictionErrorDetailsCreator :
            Parcelable.Creator<RestrictionErrorDetails> {
            override fun createFromParcel(source: Parcel) = source.run {
                RestrictionErrorDetails(
                    optional = readInt() != 0,
                    triesCount = readInt(),
                )
            }

            override fun newArray(size: Int): Array<RestrictionErrorDetails?> = arrayOfNulls(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeInt(if (optional) 1 else 0)
            writeInt(triesCount)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RestrictionErrorDetails> =
                RestrictionErrorDetailsCreator()
        }
    }

    /**
     * text may be null. writeString and readString carry the null through, so
     * ElneTixErrorDetails() round-trips with text still null.
     */
    data class ElneTixErrorDetails(
        val text: String? = null,
    ) : ErrorDetails() {
        private class ElneTixErrorDetailsCreator :
            Parcelable.Creator<ElneTixErrorDetails> {
            override fun createFromParcel(source: Parcel) = source.run {
                ElneTixErrorDetails(
                    text = readString()
                )
            }

            override fun newArray(size: Int): Array<ElneTixErrorDetails?> =
                arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ElneTixErrorDetails> =
                ElneTixErrorDetailsCreator()
        }
    }
}
