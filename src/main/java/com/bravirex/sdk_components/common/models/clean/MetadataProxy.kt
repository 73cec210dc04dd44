package com.bravirex.sdk_components.common.models.clean

import android.os.Parcelable
import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Carries the host's metadata to the verification screen.
 */
@Parcelize
data class MetadataProxy(val config: Config) : Parcelable {
    /**
     * The host's own metadata keys, sent with the new verification.
     */
    fun toJsonObject(): JSONObject = JSONObject(config.optionalSDKMetaData ?: "{}")
}
