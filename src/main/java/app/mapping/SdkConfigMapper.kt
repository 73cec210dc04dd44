/*
 * Converts the socket SDK config response into SdkConfig, keeping only its privacy policy URI.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.sdk_config.SdkConfig
import com.bravirex.sdk_components.common.models.socket.response.join_room.SdkConfigResponse

fun SdkConfigResponse.mapSdkConfig() = SdkConfig(
    privacyPolicyUri = privacyPolicyUri
)
