/*
 * Describes a verification step that lists acceptable Document values for a group number. It
 * parcels a count, then each document through writeParcelable, then the group, and reads them back
 * in the same order.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import com.bravirex.sdk_components.common.models.clean.Document
import verification.VerificationStep

data class DocumentVerificationStep(
    val acceptableDocuments: List<Document>,
    val group: Int
) : VerificationStep(), Parcelable
{
    private class DocumentVerificationStepCreator : Parcelable.Creator<DocumentVerificationStep> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): DocumentVerificationStep = source.run {
            val documentsTotal = readInt()
            val acceptableDocuments = mutableListOf<Document?>().apply {
                repeat(documentsTotal) {
                    // writeParcelable stores each document's class name, and this class's loader
                    // resolves it. readParcelable returns a nullable value, so entries are
                    // gathered as Document? and the list is cast to List<Document> below.
                    readParcelable<Document>(DocumentVerificationStep::class.java.classLoader)
                        .let(::add)
                }
            }
            // The group is read only after every document. For two documents the stream is 2,
            // document, document, group.
            val group = readInt()
            DocumentVerificationStep(
                acceptableDocuments = acceptableDocuments as List<Document>,
                group = group
            )
        }

        override fun newArray(size: Int): Array<DocumentVerificationStep?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(acceptableDocuments.size)
        acceptableDocuments.forEach { writeParcelable(it, flags) }
        writeInt(group)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentVerificationStep> =
            DocumentVerificationStepCreator()
    }
}
