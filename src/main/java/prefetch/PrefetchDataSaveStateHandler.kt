/*
 * Copies each holder field to its own SavedStateHandle key and back. save skips unset or empty
 * fields, and restore skips fields the holder already has. As a result, a restore after fresh data
 * has arrived leaves that data in place, and an empty list never overwrites a saved one.
 */
package prefetch

import androidx.lifecycle.SavedStateHandle
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig

/**
 * Keeps the holder's data in a SavedStateHandle so it outlives the process. save writes only what
 * the holder has, and restore fills only what the holder lacks, so neither wipes newer data.
 */
class PrefetchDataSaveStateHandler {
    /**
     * The has* checks are needed because these two getters throw when unset.
     */
    fun save(holder: PrefetchDataHolder, state: SavedStateHandle) {
        if (holder.hasPrefetchedData()) state[PREFETCHED_DATA] = holder.prefetchedData
        if (holder.hasVerificationFlow()) state[FLOW] = holder.verificationFlow
        holder.config?.let { state[CONFIG] = it }
        holder.sdkConfig?.let { state[SDK_CONFIG] = it }
        // Copies into ArrayList, a type SavedStateHandle accepts. The copy also detaches the saved
        // list from later changes to the holder's list.
        if (holder.inputs.isNotEmpty()) state[INPUTS] = ArrayList(holder.inputs)
        if (holder.webContainerConfigs.isNotEmpty()) state[WEB_CONFIGS] = ArrayList(holder.webContainerConfigs)
        if (holder.countries.isNotEmpty()) state[COUNTRIES] = ArrayList(holder.countries)
    }

    fun restore(holder: PrefetchDataHolder, state: SavedStateHandle) {
        // Reads each key with the type save wrote under it; a missing key gives null and leaves
        // the field as it was.
        if (!holder.hasPrefetchedData()) state.get<PrefetchedData>(PREFETCHED_DATA)?.let { holder.prefetchedData = it }
        if (!holder.hasVerificationFlow()) state.get<VerificationFlow>(FLOW)?.let { holder.verificationFlow = it }
        // Here a missing key assigns null, which changes nothing because the field was already
        // null.
        if (holder.config == null) holder.config = state[CONFIG]
        if (holder.sdkConfig == null) holder.sdkConfig = state[SDK_CONFIG]
        if (holder.inputs.isEmpty()) state.get<ArrayList<Input>>(INPUTS)?.let { holder.inputs = it }
        if (holder.webContainerConfigs.isEmpty()) state.get<ArrayList<WebContainerConfig>>(WEB_CONFIGS)?.let { holder.webContainerConfigs = it }
        if (holder.countries.isEmpty()) state.get<ArrayList<Country>>(COUNTRIES)?.let { holder.countries = it }
    }

    /**
     * Renaming a key strands values saved under the old name, and restore would then find nothing.
     */
    private companion object {
        const val PREFETCHED_DATA = "prefetch_prefetched_data"
        const val FLOW = "prefetch_verification_flow"
        const val CONFIG = "prefetch_config"
        const val SDK_CONFIG = "prefetch_sdk_config"
        const val INPUTS = "prefetch_inputs"
        const val WEB_CONFIGS = "prefetch_web_container_configs"
        const val COUNTRIES = "prefetch_countries"
    }
}
