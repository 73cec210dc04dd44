/*
 * Describes a verification step carrying the documents to e-sign. It parcels a count, then each
 * DocToSign written inline by DocToSign's own writeToParcel.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import verification.VerificationStep

class ESignVerificationStep(
    val docsToSign: List<DocToSign>
) : VerificationStep(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(docsToSign.size)
        // Documents are written inline rather than through writeParcelable, so no class name comes
        // before each one. The reader must therefore call DocToSign.CREATOR directly.
        docsToSign.forEach { it.writeToParcel(dest, flags) }
    }

    override fun describeContents(): Int = 0

    private class ESignVerificationStepCreator : Parcelable.Creator<ESignVerificationStep> {
        override fun createFromParcel(source: Parcel) = source.run {
            // The count read here sets how many documents repeat reads, so a count of 0 gives an
            // empty list.
            val docsCount = readInt()
            val docsToSign = mutableListOf<DocToSign>().apply {
                repeat(docsCount) {
                    DocToSign.CREATOR
                        .createFromParcel(source)
                        .let(::add)
                }
            }
            ESignVerificationStep(docsToSign = docsToSign)
        }

        override fun newArray(size: Int): Array<ESignVerificationStep?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ESignVerificationStep> = ESignVerificationStepCreator()
    }
}
