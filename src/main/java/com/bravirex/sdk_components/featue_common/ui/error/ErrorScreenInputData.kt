/*
 * Holds everything the error screen shows and can be sent as a fragment argument through a Parcel.
 * The private constructor reads the fields back in exactly the order writeToParcel writes them.
 * The analytics data is stored inline between primaryButtonName and mediaVerificationId.
 */
package com.bravirex.sdk_components.featue_common.ui.error

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.bravirex.metamap_sdk.R
import app.verification3.VerificationError

internal data class ErrorScreenInputData(
    @DrawableRes
    val drawableResource: Int = R.drawable.metamap_ic_error_other,
    val heading: String,
    val subHeading: String?,
    val primaryButtonName: String,
    val analytics: ErrorScreenAnalyticsData,
    val mediaVerificationId: String = "",
    val verificationError: VerificationError = VerificationError.OTHER,
) : Parcelable {
    /**
     * Any reordering here or in writeToParcel misaligns every later field. The analytics fields
     * are read inline through its CREATOR, and valueOf throws if the stored name matches no
     * VerificationError constant.
     */
    private constructor(parcel: Parcel) : this(
        drawableResource = parcel.readInt(),
        heading = parcel.readString()!!,
        subHeading = parcel.readString(),
        primaryButtonName = parcel.readString()!!,
        analytics = ErrorScreenAnalyticsData.CREATOR.createFromParcel(parcel),
        mediaVerificationId = parcel.readString()!!,
        verificationError = VerificationError.valueOf(parcel.readString()!!),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(drawableResource)
        parcel.writeString(heading)
        // subHeading is the only field that may be null, which is why its read in the constructor
        // has no non-null assertion.
        parcel.writeString(subHeading)
        parcel.writeString(primaryButtonName)
        analytics.writeToParcel(parcel, flags)
        parcel.writeString(mediaVerificationId)
        // Stored by enum name rather than ordinal, so reading it back depends only on the
        // constant's name.
        parcel.writeString(verificationError.name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ErrorScreenInputData> {
        override fun createFromParcel(parcel: Parcel): ErrorScreenInputData =
            ErrorScreenInputData(parcel)

        override fun newArray(size: Int): Array<ErrorScreenInputData?> = arrayOfNulls(size)
    }
}
