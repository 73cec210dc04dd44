/*
 * Merges the given static steps with web steps built from configs whose inputId matches an input.
 * Each web step gets icon and translation addresses on the platform host and goes to the end or
 * the front of the list according to its order.
 */
package app.verification

import verification.VerificationStep as Step
import platform.PlatformProvider
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig

class VerificationStepBuilder(
    private val apiRequestManager: PlatformProvider,
) {
    /**
     * Builds list of steps [Step]
     *
     * @param stepsList -- list of static steps [Step]
     * @param inputs -- list of inputs to verification
     * @param webContainerConfig --  list of web steps [WebContainerConfig]
     *
     * @return List<Step>
     */
    fun buildSteps(
        stepsList: List<Step>,
        inputs: List<Input>?,
        webContainerConfig: List<WebContainerConfig>,
    ): List<Step> {
        val resultSteps: MutableList<Step> = stepsList.toMutableList()
        // Only the first config per inputId is kept, so each input yields at most one web step.
        val webConfig = webContainerConfig.distinctBy { it.inputId }

        webConfig.forEach { config ->
            val input = inputs?.firstOrNull { it.id == config.inputId }
            // A null inputs list or an unmatched inputId adds nothing.
            if (input != null) {
                val webVerificationStep =
                    WebVerificationStep(
                        config.inputId,
                        "https://${apiRequestManager.host}${config.iconUri}",
                        "https://${apiRequestManager.host}${config.translationUri}",
                    )
                if (config.order == WebContainerConfig.Order.AFTER) {
                    resultSteps.add(webVerificationStep)
                } else {
                    // Each BEFORE step goes to index 0, so BEFORE configs A then B give B, A ahead
                    // of the static steps.
                    resultSteps.add(0, webVerificationStep)
                }
            }
        }
        return resultSteps
    }
}
