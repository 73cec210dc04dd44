/*
 * Checks whether a step's exact runtime class appears in an exclusion list.
 */
package app.verification.ui

import verification.VerificationStep

internal fun isExcluded(verificationStep: VerificationStep, excludingFlowList: List<Class<out VerificationStep>>): Boolean {
    return excludingFlowList.any { it == verificationStep.javaClass }
}
