/*
 * Drives a verification activity through its ordered steps with the Navigation component and logs
 * analytics when the flow starts, is cancelled or completes. currentStepIndex is the shared
 * cursor: navigateToStep sets it, navigateToNextStep advances it, reset returns it to -1, and it
 * is saved and restored through the activity's saved-state registry. Screens come from
 * NavigationDestinationFactory, and step screens are tagged with ARG_NEW_STEP_STARTED so
 * resetBackStack can pop back to them. Cancelling and completing both finish the activity with a
 * result carrying the identity and verification ids.
 */
package verification.navigation

import analytics.EventLogger
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.findNavController
import androidx.savedstate.SavedStateRegistry
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.analytics.events.verification.models.AcceptedDocumentType
import com.bravirex.sdk_components.analytics.events.verification.models.BiometricVerificationData
import com.bravirex.sdk_components.analytics.events.verification.models.DocumentVerificationData
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.input.InputError
import com.bravirex.sdk_components.common.models.clean.verification.BiometryUpload
import com.bravirex.sdk_components.common.models.clean.verification.ConsentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.EmailVerification
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.clean.verification.SmsUpload
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity
import app.analytics.events.StartedEvent
import app.countries.CountryRepository
import app.koin.KoinComponentHost
import events.VerificationCancelled
import events.VerificationCompleted
import events.VerificationEvent
import json.jsonObject
import org.koin.core.component.inject
import steps.toDocumentTypes
import steps.toTotalDocumentRetries
import verification.types.ConsentVerificationType
import verification.types.ElectronicSignatureType
import verification.types.EmailVerificationType
import verification.types.GenericVerificationType
import verification.types.LocationIntelligenceType
import verification.types.PhoneVerificationType

internal class VerificationNavigator(
    private val activity: VerificationActivity,
    private val navigationDestinationFactory: NavigationDestinationFactory,
) : SavedStateRegistry.SavedStateProvider, KoinComponentHost {
    companion object {
        /**
         * Key for the index inside this provider's bundle; the provider itself is registered under
         * the separate key "MatiNavigation".
         */
        private const val ARG_VERIFICATION_STEP_IDX = "ARG_VERIFICATION_STEP_IDX"
    }

    private val countryRepository by inject<CountryRepository>()
    private val viewModel by lazy { activity.verificationViewModel }

    /**
     * Position in flow.verificationSteps of the step last opened; -1 means none has been opened
     * yet, so the next step to open is index 0.
     */
    private var currentStepIndex = -1

    init {
        // Registers this navigator for saved state and restores the step index once the activity is created.
        activity.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    // The registry only allows consuming restored state once the owner has been
                    // created, so this work waits for ON_CREATE instead of running in the
                    // constructor.
                    Lifecycle.Event.ON_CREATE -> {
                        with(activity.savedStateRegistry) {
                            // Once registered, saveState is called each time the activity saves
                            // its state.
                            registerSavedStateProvider("MatiNavigation", this@VerificationNavigator)

                            // Null on a fresh start, which leaves the index at -1; after
                            // recreation it returns the saved index, e.g. 2 if the third step was
                            // showing.
                            with(this.consumeRestoredStateForKey("MatiNavigation")) {
                                if (this != null) {
                                    currentStepIndex =
                                        this.getInt(ARG_VERIFICATION_STEP_IDX)
                                }
                            }
                        }
                    }
                    else -> {}
                }
            },
        )
    }

    /**
     * Lazy because the lookup needs the nav_host_fragment view, which exists only after the
     * activity sets its content.
     */
    private val navController by lazy {
        activity.findNavController(R.id.nav_host_fragment)
    }
    /**
     * Computed during construction, so the view model's flow must already be available when the
     * navigator is created; later changes to flow.supportedCountries are not picked up.
     */
    private val supportedCountries = countryRepository.filterByCodes(flow.supportedCountries)

    /**
     * Only the step index is stored here.
     */
    override fun saveState(): Bundle {
        return bundleOf(ARG_VERIFICATION_STEP_IDX to currentStepIndex)
    }

    /**
     * Leaves currentStepIndex unchanged, so after going back from a step the index still points at
     * that step.
     */
    fun navigateBack() {
        navController.popBackStack()
    }

    /**
     * Pops every screen above the one that opened the current step, so back returns to it.
     */
    fun resetBackStack() {
        // Takes the newest entry that carries the flag and pops nothing if no entry has it;
        // inclusive false keeps that entry on top.
        navController.currentBackStack.value
            .lastOrNull { it.arguments?.getBoolean("ARG_NEW_STEP_STARTED") == true }
            ?.let { navController.popBackStack(it.destination.id, false) }
    }

    fun cancelVerification() {
        // With no steps no event is logged, but the activity still finishes as cancelled.
        if (flow.verificationSteps.isNotEmpty()) {
            // Before any step is opened the index is -1, which coerceAtLeast maps to 0, so the
            // event names the first step.
            val stepToEmit = flow.verificationSteps[currentStepIndex.coerceAtLeast(0)]
            // Turns the step into the JSON sent with the event; a step of any type not listed here
            // throws.
            val stepValue = when (stepToEmit) {
                is BiometryUpload -> BiometricVerificationData(
                    name = "biometryUpload",
                    biometryType = stepToEmit.biometryType.id,
                ).jsonObject
                is DocumentVerificationStep -> DocumentVerificationData(
                    name = "documentUpload",
                    group = stepToEmit.group,
                    acceptedDocumentTypes = stepToEmit.acceptableDocuments.map {
                        AcceptedDocumentType(it.id)
                    },
                ).jsonObject
                is SmsUpload -> PhoneVerificationType().toJson()
                is ESignVerificationStep -> ElectronicSignatureType().toJson()
                is EmailVerification -> EmailVerificationType().toJson()
                is WebVerificationStep -> GenericVerificationType(stepToEmit.type).toJson()
                is ConsentVerificationStep -> ConsentVerificationType().toJson()
                is LocationIntelligenceStep -> LocationIntelligenceType().toJson()
                else -> throw Exception("Unable to parse verification step")
            }

            // Besides the step, the event carries the flow's document id lists, its step count and
            // its total document retries, all taken from the whole flow.
            EventLogger.log(
                VerificationEvent(
                    VerificationCancelled(),
                    stepValue,
                    flow.toDocumentTypes().map { it.map(Document::id) },
                    flow.verificationSteps.size,
                    flow.toTotalDocumentRetries(),
                ),
            )
        }
        activity.finishWithResult(Activity.RESULT_CANCELED)
    }

    fun getCurrentStepName(): String? {
        // Takes the first child fragment of the nav host and returns null if there is none or it
        // is not a BaseVerificationFragment.
        val fragment = activity.supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager
            ?.fragments
            ?.firstOrNull() as? BaseVerificationFragment
        return fragment?.screenName
    }

    fun completeVerification() {
        // Describes the last step in the flow regardless of currentStepIndex; last() throws on an
        // empty step list.
        val inProgressStep = flow.verificationSteps.last()
        // Same step-to-JSON mapping as in cancelVerification.
        val stepValue = when (inProgressStep) {
            is BiometryUpload -> BiometricVerificationData(
                name = "biometryUpload",
                biometryType = inProgressStep.biometryType.id,
            ).jsonObject
            is DocumentVerificationStep -> DocumentVerificationData(
                name = "documentUpload",
                group = inProgressStep.group,
                acceptedDocumentTypes = inProgressStep.acceptableDocuments.map {
                    AcceptedDocumentType(it.id)
                },
            ).jsonObject
            is SmsUpload -> PhoneVerificationType().toJson()
            is ESignVerificationStep -> ElectronicSignatureType().toJson()
            is EmailVerification -> EmailVerificationType().toJson()
            is WebVerificationStep -> GenericVerificationType(inProgressStep.type).toJson()
            is ConsentVerificationStep -> ConsentVerificationType().toJson()
            is LocationIntelligenceStep -> LocationIntelligenceType().toJson()
            else -> throw Exception("Unable to parse verification step")
        }

        EventLogger.log(
            VerificationEvent(
                VerificationCompleted(),
                stepValue,
                flow.toDocumentTypes().map { it.map(Document::id) },
                flow.verificationSteps.size,
                flow.toTotalDocumentRetries(),
            ),
        )
        // The result code is the only difference from cancelVerification; both results carry the
        // same two ids.
        activity.finishWithResult(Activity.RESULT_OK)
    }

    /**
     * setResult comes before finish so the result reaches the caller; both ids come from the view
     * model's prefetched data.
     */
    private fun Activity.finishWithResult(result: Int) = run {
        setResult(
            result,
            Intent().apply {
                putExtra("ARG_IDENTITY_ID", viewModel.prefetchedData.identityId)
                putExtra("ARG_VERIFICATION_ID", viewModel.prefetchedData.verificationId)
            },
        )
        finish()
    }

    /**
     * Recomputed on each read: the error of the input with id "connection-data", or null if that
     * input is missing or has no error.
     */
    private val connectionDataError: InputError?
        get() = viewModel.observeInputs().value
            .find { it.id == "connection-data" }
            ?.error

    /**
     * Read through the view model on every access, not cached.
     */
    private val flow: VerificationFlow
        get() = viewModel.verificationFlow

    fun navigateTo(destination: NavigationAction) {
        navController.navigate(
            destination.destinationId,
            destination.args,
        )
    }

    fun navigateToDocumentStep() {
        // Picks the first document step by type, not by position, and leaves currentStepIndex
        // unchanged; returns without navigating if the flow has no document step.
        val step = flow.verificationSteps.filterIsInstance<DocumentVerificationStep>().firstOrNull() ?: return
        navigateTo(navigationDestinationFactory.documentDestination(step, supportedCountries))
    }

    fun navigateToWelcome() {
        navigateTo(navigationDestinationFactory.welcomeDestination())
    }

    /**
     * Back to the start screen with no step opened, e.g. before the activity is rebuilt in another
     * language.
     */
    fun reset() {
        // With -1 the next navigateToNextStep opens step 0.
        currentStepIndex = -1
        // Inclusive false keeps the start screen itself on the stack.
        navController.popBackStack(R.id.startVerificationFragment, false)
    }

    fun navigateToNextStep() {
        // With three steps (lastIndex 2), index -1 opens step 0, index 1 opens step 2, and index 2
        // shows the success screen; with no steps lastIndex is -1, so a fresh navigator goes
        // straight to success.
        if (currentStepIndex != flow.verificationSteps.lastIndex) {
            navigateToStep(currentStepIndex + 1)
        } else {
            VerificationSuccessFragment.newDestination()
                .apply {
                    args.run {
                        // Marked like a step start, so resetBackStack can pop back to the success
                        // screen.
                        this.putBoolean("ARG_NEW_STEP_STARTED", true)
                    }
                }
                .also { navigateTo(it) }
        }
    }

    fun startVerificationFlow() {
        // Navigation happens first; the start event is logged only if the flow has at least one
        // step and describes that first step.
        navigateTo(navigationDestinationFactory.startDestination())
        flow.verificationSteps.firstOrNull()?.also { firstStep ->
            val stepValue = when (firstStep) {
                is BiometryUpload -> BiometricVerificationData(
                    name = "biometryUpload",
                    biometryType = firstStep.biometryType.id,
                ).jsonObject
                is DocumentVerificationStep -> DocumentVerificationData(
                    name = "documentUpload",
                    group = firstStep.group,
                    acceptedDocumentTypes = firstStep.acceptableDocuments.map {
                        AcceptedDocumentType(it.id)
                    },
                ).jsonObject
                is SmsUpload -> PhoneVerificationType().toJson()
                is ESignVerificationStep -> ElectronicSignatureType().toJson()
                is EmailVerification -> EmailVerificationType().toJson()
                is WebVerificationStep -> GenericVerificationType(firstStep.type).toJson()
                is ConsentVerificationStep -> ConsentVerificationType().toJson()
                is LocationIntelligenceStep -> LocationIntelligenceType().toJson()
                else -> throw Exception("Unable to parse verification step")
            }

            EventLogger.log(
                VerificationEvent(
                    StartedEvent(),
                    stepValue,
                    flow.toDocumentTypes().map { it.map(Document::id) },
                    flow.verificationSteps.size,
                    flow.toTotalDocumentRetries(),
                ),
            )
        }
    }

    fun navigateToStep(
        verificationStepIdx: Int,
    ) {
        // Set before navigating so saveState and navigateToNextStep see the new step; the index
        // must lie within flow.verificationSteps.
        currentStepIndex = verificationStepIdx
        val nextStep = flow.verificationSteps[verificationStepIdx]
        navigationDestinationFactory.stepDestination(nextStep, supportedCountries).run {
            // Flags this back stack entry as a step start, which resetBackStack searches for.
            this.args.putBoolean("ARG_NEW_STEP_STARTED", true)
            navigateTo(this)
        }
    }

    /**
     * Logs the start of the flow, then shows the connection-data error destination if there is one,
     * otherwise the first step.
     */
    fun resumeVerificationFlow() {
        // first() throws on an empty step list; the logged event is the same StartedEvent that
        // startVerificationFlow sends.
        val stepValue = when (val resumedStep = flow.verificationSteps.first()) {
            is BiometryUpload -> BiometricVerificationData(
                name = "biometryUpload",
                biometryType = resumedStep.biometryType.id,
            ).jsonObject
            is DocumentVerificationStep -> DocumentVerificationData(
                name = "documentUpload",
                group = resumedStep.group,
                acceptedDocumentTypes = resumedStep.acceptableDocuments.map {
                    AcceptedDocumentType(it.id)
                },
            ).jsonObject
            is SmsUpload -> PhoneVerificationType().toJson()
            is ESignVerificationStep -> ElectronicSignatureType().toJson()
            is EmailVerification -> EmailVerificationType().toJson()
            is WebVerificationStep -> GenericVerificationType(resumedStep.type).toJson()
            is ConsentVerificationStep -> ConsentVerificationType().toJson()
            is LocationIntelligenceStep -> LocationIntelligenceType().toJson()
            else -> throw Exception("Unable to parse verification step")
        }
        EventLogger.log(
            VerificationEvent(
                StartedEvent(),
                stepValue,
                flow.toDocumentTypes().map { it.map(Document::id) },
                flow.verificationSteps.size,
                flow.toTotalDocumentRetries(),
            ),
        )
        // A connection-data error destination, when the factory returns one, is shown in place of
        // step 0.
        val onErrorDestination =
            navigationDestinationFactory.errorDestination(connectionDataError)
        when (onErrorDestination) {
            // navigateToStep sets currentStepIndex to 0 before showing the first step.
            null -> navigateToStep(0)
            else -> navigateTo(onErrorDestination)
        }
    }
}
