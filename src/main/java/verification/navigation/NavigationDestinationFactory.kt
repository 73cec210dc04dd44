/*
 * Defines how verification screens are chosen: each method turns a step, an input error or a fixed
 * point in the flow into a NavigationAction for the navigator to open.
 */
package verification.navigation

import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.input.InputError
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import verification.VerificationStep

interface NavigationDestinationFactory {
    fun documentDestination(step: DocumentVerificationStep, supportedCountries: List<Country>): NavigationAction
    fun welcomeDestination(): NavigationAction
    fun startDestination(): NavigationAction
    /**
     * Returns null when there is no error screen to show, and resumeVerificationFlow then opens
     * step 0 instead.
     */
    fun errorDestination(error: InputError?): NavigationAction?
    fun stepDestination(step: VerificationStep, supportedCountries: List<Country>): NavigationAction
}
