/*
 * Backs the session and the flow with private nullable fields. They are exposed as non-null
 * properties that throw IllegalStateException until set, while the has* checks let callers test
 * without throwing. The other fields default to null or empty, and clear returns everything to
 * that starting point for a new verification.
 */
package prefetch

import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.common.models.clean.sdk_config.SdkConfig
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig

/**
 * What the screens share for one verification: the prefetched session, the host's config, and the
 * flow, inputs, web steps, SDK config and countries the socket delivered. Reading the session or
 * the flow before they are set throws.
 */
class PrefetchDataHolder {
    private var data: PrefetchedData? = null
    private var flow: VerificationFlow? = null

    var prefetchedData: PrefetchedData
        get() = checkNotNull(data) { "No prefetched data yet" }
        set(value) {
            data = value
        }
    var verificationFlow: VerificationFlow
        get() = checkNotNull(flow) { "No verification flow yet" }
        set(value) {
            flow = value
        }
    var config: Config? = null
    var inputs: List<Input> = emptyList()
    var webContainerConfigs: List<WebContainerConfig> = emptyList()
    var sdkConfig: SdkConfig? = null
    var countries: List<Country> = emptyList()

    /**
     * Reads through prefetchedData, so reading it before the session is set throws as well.
     */
    val verificationId: String
        get() = prefetchedData.verificationId

    fun hasPrefetchedData() = data != null

    fun hasVerificationFlow() = flow != null

    /**
     * Restores the constructor's defaults, so afterwards the has* checks return false and both
     * throwing getters throw again.
     */
    fun clear() {
        data = null
        flow = null
        config = null
        inputs = emptyList()
        webContainerConfigs = emptyList()
        sdkConfig = null
        countries = emptyList()
    }
}
