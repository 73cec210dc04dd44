/*
 * Config moves the host's per-verification settings three ways. fromJson reads them from the
 * host's metadata JSON, toJson writes them back under the same reserved keys, and the Parcelable
 * pair carries them between screens. fromJson never fills optionalSDKMetaData and toJson never
 * writes it, so that field travels only by parcel.
 */
package com.bravirex.sdk_components.common.models.clean.prefetch

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.bravirex.metamap_sdk.metadata.Environment
import com.bravirex.metamap_sdk.metadata.MetamapLanguage
import org.json.JSONObject

/**
 * The host's settings for one verification, read from the reserved metadata keys: the server
 * ("MetaMapServer"), the identity to verify, analytics logging ("showAnalyticsLogs"), a fixed
 * language ("fixedLanguage"), the button colour ("buttonColor") and its text colour ("buttonTextColor").
 * optionalSDKMetaData holds the host's own keys as JSON text.
 */
data class Config(
    val environment: Environment? = null,
    val identityId: String? = null,
    val isLoggingEnabled: Boolean = false,
    val language: MetamapLanguage? = null,
    val primaryColor: Int? = null,
    val optionalSDKMetaData: String? = null,
    val primaryTextColor: Int? = null
) : Parcelable {

    fun toJson(): JSONObject = JSONObject().apply {
        // The server key is written only when an environment is set, and an environment without an
        // envName is written as "production".
        environment?.let { put(SERVER, it.envName ?: "production") }
        // JSONObject.put with a null value removes the key, so an unset identity, language or
        // colour is left out of the output.
        put(IDENTITY_ID, identityId)
        put(LOGGING, isLoggingEnabled)
        put(LANGUAGE, language?.id)
        put(BUTTON_COLOR, primaryColor)
        put(BUTTON_TEXT_COLOR, primaryTextColor)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(environment, flags)
        parcel.writeString(identityId)
        parcel.writeInt(if (isLoggingEnabled) 1 else 0)
        parcel.writeParcelable(language, flags)
        // writeValue and readValue keep the null of an optional colour, which writeInt could not
        // do.
        parcel.writeValue(primaryColor)
        parcel.writeString(optionalSDKMetaData)
        parcel.writeValue(primaryTextColor)
    }

    companion object CREATOR : Parcelable.Creator<Config> {
        private const val SERVER = "MetaMapServer"
        private const val IDENTITY_ID = "identityId"
        private const val LOGGING = "showAnalyticsLogs"
        private const val LANGUAGE = "fixedLanguage"
        private const val BUTTON_COLOR = "buttonColor"
        private const val BUTTON_TEXT_COLOR = "buttonTextColor"

        /**
         * A colour may be given as an int or as "#RRGGBB" text.
         */
        fun fromJson(json: String): Config = JSONObject(json).run {
            Config(
                environment = optString(SERVER).takeIf { it.isNotEmpty() }?.let { Environment.parse(it) },
                identityId = optString(IDENTITY_ID).takeIf { it.isNotEmpty() },
                isLoggingEnabled = optBoolean(LOGGING),
                language = optString(LANGUAGE).takeIf { it.isNotEmpty() }?.let { MetamapLanguage.fromId(it) },
                primaryColor = optColor(BUTTON_COLOR),
                primaryTextColor = optColor(BUTTON_TEXT_COLOR)
            )
        }

        private fun JSONObject.optColor(key: String): Int? =
            opt(key)?.let { if (it is Number) it.toInt() else Color.parseColor(it.toString()) }

        override fun createFromParcel(parcel: Parcel): Config {
            val loader = Config::class.java.classLoader
            return Config(
                parcel.readParcelable(loader),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readParcelable(loader),
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.readValue(loader) as Int?
            )
        }

        override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
    }
}
