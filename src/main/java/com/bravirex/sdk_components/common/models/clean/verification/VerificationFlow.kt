/*
 * Holds one verification flow's settings and its ordered steps, and parcels them field by field;
 * createFromParcel must read the fields in the same order. Steps go through writeValue and
 * readValue, so each step object must be of a kind Parcel can write that way, such as a
 * Parcelable. Optional strings and lists use Parcel's own null markers, while ipValidation is
 * preceded by a 0/1 presence flag. documentRetries is not a constructor property, so data-class
 * equals, hashCode and copy ignore it.
 */
package com.bravirex.sdk_components.common.models.clean.verification

import android.os.Parcel
import android.os.Parcelable
import com.bravirex.sdk_components.common.models.clean.ip_validation.IpValidation
import verification.VerificationStep

data class VerificationFlow(
    val id: String,
    val name: String,
    val verificationSteps: List<VerificationStep>,
    val denyUploadsFromMobileGallery: Boolean,
    val pinnedCountries: List<String>?,
    val supportedCountries: List<String>,
    val logoUrl: String?,
    val ipValidation: IpValidation?
) : Parcelable {

    /**
     * Failed uploads of each document page so far, by "group/document/page"; not parcelled.
     */
    val documentRetries = mutableMapOf<String, Int>()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The count comes first so the reader knows how many readValue calls to make; an empty
        // list writes 0 and nothing more.
        parcel.writeInt(verificationSteps.size)
        verificationSteps.forEach { parcel.writeValue(it) }
        parcel.writeInt(if (denyUploadsFromMobileGallery) 1 else 0)
        parcel.writeStringList(pinnedCountries)
        parcel.writeStringList(supportedCountries)
        parcel.writeString(logoUrl)
        // The 0/1 flag is needed because IpValidation writes itself directly, with no null marker
        // of its own; the reader checks the flag before calling IpValidation.CREATOR.
        if (ipValidation == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            ipValidation.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<VerificationFlow> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): VerificationFlow {
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val verificationStepsSize = parcel.readInt()
            // Values are added unchecked, as they were written with writeValue
            val verificationSteps = ArrayList<Any?>(verificationStepsSize)
            for (i in 0 until verificationStepsSize) {
                verificationSteps += parcel.readValue(VerificationFlow::class.java.classLoader)
            }
            val denyUploadsFromMobileGallery = parcel.readInt() != 0
            val pinnedCountries = parcel.createStringArrayList()
            // Only pinnedCountries may come back null; supportedCountries was non-null when
            // written, so it is asserted here.
            val supportedCountries = parcel.createStringArrayList()!!
            val logoUrl = parcel.readString()
            val ipValidation = if (parcel.readInt() == 0) null else IpValidation.CREATOR.createFromParcel(parcel)
            return VerificationFlow(
                id,
                name,
                verificationSteps as List<VerificationStep>,
                denyUploadsFromMobileGallery,
                pinnedCountries,
                supportedCountries,
                logoUrl,
                ipValidation
            )
        }

        override fun newArray(size: Int): Array<VerificationFlow?> = arrayOfNulls(size)
    }

}
