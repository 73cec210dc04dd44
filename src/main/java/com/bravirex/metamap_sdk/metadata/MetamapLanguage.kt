/*
 * Lists the supported languages with their two-letter codes and parcels each one by its constant
 * name.
 */
package com.bravirex.metamap_sdk.metadata

import android.os.Parcel
import android.os.Parcelable

enum class MetamapLanguage(val id: String) : Parcelable {
    GERMAN("de"),
    ENGLISH("en"),
    SPANISH("es"),
    FRENCH("fr"),
    ITALIAN("it"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    TURKISH("tr"),
    POLISH("pl"),
    THAI("th");

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        /**
         * The match on id is case-sensitive, so an unknown code such as "ja" or "EN" falls back to
         * ENGLISH.
         */
        fun fromId(languageId: String): MetamapLanguage = values()
            .find { it.id == languageId } ?: ENGLISH

        @JvmField
        val CREATOR = object : Parcelable.Creator<MetamapLanguage> {
            // valueOf throws IllegalArgumentException if the name matches no constant.
            override fun createFromParcel(parcel: Parcel) =
                valueOf(parcel.readString()!!)

            override fun newArray(size: Int) =
                arrayOfNulls<MetamapLanguage>(size)
        }
    }
}
