/*
 * Maps web container config responses to WebContainerConfig, renaming the URI fields and resolving
 * the order value through Order.fromValue.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig
import com.bravirex.sdk_components.common.models.socket.response.join_room.WebContainerConfigResponse

internal fun WebContainerConfigResponse.toWebContainerConfig(): WebContainerConfig {
    // AFTER is used when order is null or when fromValue yields null.
    return WebContainerConfig(
        inputId = this.inputID,
        iconUri = this.iconURI,
        retrieveUri = this.retrievingURI,
        translationUri = this.translationURI,
        order = this.order?.let { WebContainerConfig.Order.fromValue(it) }
            ?: WebContainerConfig.Order.AFTER,
    )
}

internal fun List<WebContainerConfigResponse>.toWebContainerConfigs(): List<WebContainerConfig> {
    val webContainers = mutableListOf<WebContainerConfig>()
    // The output has one entry per input element in the same order, and an empty input gives an
    // empty list.
    forEach { webContainers.add(it.toWebContainerConfig())  }
    return webContainers
}
