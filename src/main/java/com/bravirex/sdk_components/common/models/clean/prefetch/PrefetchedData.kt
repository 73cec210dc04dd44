/*
 * Bundles the client, access-token, verification and identity strings with an optional config, an
 * optional consent list and a merchant into one Parcelable. writeToParcel and the private creator
 * must use the same field order: four strings, a flag and then the config, a flag with a count and
 * then the consent items, and finally the merchant. A null config or consent list is written as a
 * lone 0 flag, so it reads back as null.
 */
package com.bravirex.sdk_components.common.models.clean.prefetch

import android.os.Parcel
import android.os.Parcelable

data class PrefetchedData(
    val clientId: String,
    val accessToken: String,
    val verificationId: String,
    val identityId: String,
    val config: Config?,
    val consentData: List<ConsentData>?,
    val merchant: Merchant
) : Parcelable
{
    private class PrefetchedDataCreator : Parcelable.Creator<PrefetchedData> {
        override fun createFromParcel(source: Parcel): PrefetchedData = source.run {
            // The constructor makes these strings non-null, so the !! checks hold for parcels
            // written by writeToParcel. A null string here would throw.
            val clientId = readString()!!
            val accessToken = readString()!!
            val verificationId = readString()!!
            val identityId = readString()!!
            val config = readInt()
                .takeIf { it != 0 }
                ?.let { Config.CREATOR.createFromParcel(this) }
            // An empty consent list is written as flag 1 and count 0, so it reads back as an empty
            // list. Only flag 0 brings back null.
            val consentData = readInt()
                .takeIf { it != 0 }
                ?.let {
                    mutableListOf<ConsentData>().apply {
                        repeat(readInt()) {
                            // this@run is the Parcel, because inside apply a plain this would mean
                            // the list being filled.
                            ConsentData.CREATOR.createFromParcel(this@run)
                                .let(::add)
                        }
                    }
                }
            val merchant = Merchant.CREATOR.createFromParcel(this)
            PrefetchedData(
                clientId = clientId,
                accessToken = accessToken,
                verificationId = verificationId,
                identityId = identityId,
                config = config,
                consentData = consentData,
                merchant = merchant
            )
        }

        override fun newArray(size: Int): Array<PrefetchedData?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(clientId)
        writeString(accessToken)
        writeString(verificationId)
        writeString(identityId)
        // The flag goes before the nested data because createFromParcel reads the flag first to
        // decide whether to read a Config at all.
        config?.let {
            writeInt(1)
            it.writeToParcel(this, flags)
        } ?: writeInt(0)
        consentData?.let {
            writeInt(1)
            writeInt(it.size)
            it.forEach { data -> data.writeToParcel(this, flags) }
        } ?: writeInt(0)
        merchant.writeToParcel(this, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrefetchedData> = PrefetchedDataCreator()
    }
}
