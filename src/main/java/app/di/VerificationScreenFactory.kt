/*
 * Maps verification steps, start points and input errors to navigation actions for the screen that
 * handles each one. VerificationScreenFactory implements NavigationDestinationFactory:
 * stepDestination dispatches on the step's concrete type, and document steps continue into
 * documentDestination. documentDestination chooses between a country picker, a document picker and
 * a hint screen. The multi-document check reads the step list held by the prefetch holder, so that
 * flow must be loaded before a document step is routed. Routing a biometry step also logs a
 * started analytics event.
 */
package app.di

import app.countries.CountryRepository
import prefetch.PrefetchDataHolder
import analytics.EventLogger
import app.biometry.AnalyticsEvent
import app.analytics.events.StartedEvent
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.input.InputError
import com.bravirex.sdk_components.common.models.clean.verification.BiometryUpload
import com.bravirex.sdk_components.common.models.clean.verification.ConsentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.EmailVerification
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.clean.verification.SmsUpload
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.feature.document.doc_hint.DocumentHintFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentConsentFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectCountryFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectDocumentFragment
import com.bravirex.sdk_components.feature.document.required_doc.RequiredDocumentsFragment
import com.bravirex.sdk_components.feature.email.email_submission.ValdeNorFragment
import com.bravirex.sdk_components.feature.esign.ESignHostFragment
import com.bravirex.sdk_components.feature.fenlevik.fragment.IpCountryRestrictedFragment
import com.bravirex.sdk_components.feature.fenlevik.fragment.VpnDetectedFragment
import com.bravirex.sdk_components.feature.liveness.VideoLivenessFragment
import com.bravirex.sdk_components.feature.location.fragment.VerifyLocationFragment
import com.bravirex.sdk_components.feature.phonevalidation.fragment.PhoneInputFragment
import com.bravirex.sdk_components.feature.selfie.SelfieHintFragment
import com.bravirex.sdk_components.feature.start_verification.LanguageSelectFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import com.bravirex.sdk_components.feature.voice_liveness.ElneTixFragment
import com.bravirex.sdk_components.feature.webcontainer.WebVerificationFragment
import biometry.BiometryType
import verification.VerificationStep
import verification.navigation.NavigationAction
import verification.navigation.NavigationDestinationFactory

/**
 * Both dependencies are only read; the repository is used only for the single-country region check
 * in documentDestination.
 */
class VerificationScreenFactory(
    private val countriesRepo: CountryRepository,
    private val prefetchDataHolder: PrefetchDataHolder
) : NavigationDestinationFactory {

    /**
     * Both entry points return a fixed action and take no input.
     */
    override fun welcomeDestination(): NavigationAction {
        return LanguageSelectFragment.toLanguageSelectAction()
    }

    override fun startDestination(): NavigationAction {
        return StartVerificationFragment.createRoute()
    }

    /**
     * Only the two connection codes map to a screen; a null error or any other code yields null.
     * The !! cannot fail, because a null error makes error?.code null and falls through to else.
     */
    override fun errorDestination(error: InputError?): NavigationAction? =
        when (error?.code) {
            "connectionData.restricted" -> {
                IpCountryRestrictedFragment.toDirections(error!!.isMandatory)
            }
            "connectionData.vpnDetected" -> {
                VpnDetectedFragment.toDirections(error!!.isMandatory)
            }
            else -> null
        }

    override fun stepDestination(
        step: VerificationStep,
        supportedCountries: List<Country>
    ): NavigationAction =
        when (step) {
            //Email Flow
            is EmailVerification -> {
                // The optional flag, attempt limit and cool-down are passed unchanged to the email
                // screen.
                ValdeNorFragment.createNavigation(
                    step.optional,
                    step.attemptLimit,
                    step.coolDown
                )
            }
            //ESIGN
            is ESignVerificationStep -> {
                ESignHostFragment.toESignHostAction
            }
            // SMS Flow
            is SmsUpload -> {
                PhoneInputFragment.create(step.optional)
            }
            //Biometry Flow
            is BiometryUpload -> {
                // Logged before the type check, so an unsupported biometry type still records a
                // started event before it exits.
                EventLogger.log(
                    AnalyticsEvent(
                        StartedEvent(),
                        step.biometryType.id
                    )
                )
                when (step.biometryType) {
                    BiometryType.SELFIE -> SelfieHintFragment.createDestination()
                    BiometryType.SELFIE_VIDEO -> VideoLivenessFragment.navigationCommand()
                    BiometryType.VOICE_LIVENESS -> ElneTixFragment.toNavigation()
                    else -> {
                        // unsupported biometry types end the flow
                        ExitFragment.createNavigation()
                    }
                }
            }
            //Document Flow
            is DocumentVerificationStep -> {
                //check if there are multiple document steps or not
                val documentSteps =
                    prefetchDataHolder.verificationFlow.verificationSteps
                        .filterIsInstance(DocumentVerificationStep::class.java)
                // With several document steps, only the first one in the prefetched flow opens the
                // required-documents screen; later ones, or a lone document step, go straight to
                // documentDestination. For example, with steps D1, D2 and D3, routing D1 gives
                // RequiredDocumentsFragment and routing D2 gives documentDestination. The match
                // uses equality against the prefetched list, not the step's position in the
                // caller's list.
                if (documentSteps.size > 1 && step == documentSteps.first()) {
                    RequiredDocumentsFragment.toNavigation()
                } else {
                    documentDestination(step, supportedCountries)
                }
            }
            //Web Verification
            is WebVerificationStep -> {
                // Only the step's type is forwarded to the web screen.
                WebVerificationFragment.createNavigation(
                    step.type
                )
            }
            //Consent Verification
            is ConsentVerificationStep -> {
                DocumentConsentFragment.newInstance()
            }
            //Location Verification
            is LocationIntelligenceStep -> {
                // Passes the step's location-intelligence payload to the location screen.
                VerifyLocationFragment.createArguments(step.verificationFDLocationIntelligence)
            }
            else -> {
                // Any step type not matched above ends the flow at the exit screen.
                ExitFragment.createNavigation()
            }
        }

    override fun documentDestination(
        step: DocumentVerificationStep,
        supportedCountries: List<Country>
    ): NavigationAction {
        // The single-document path needs exactly one acceptable document that is not a NationalId.
        // An empty list fails the size test before first() runs, so it reaches
        // SelectDocumentFragment instead of throwing; a list holding only a NationalId, or holding
        // two documents, goes there too.
        return if (step.acceptableDocuments.size == 1 && step.acceptableDocuments.first() !is NationalId) {
            val acceptableDocument = step.acceptableDocuments.first()
            // True only for an optional CustomDoc; passed unchanged to every destination
            // below.
            val isOtherDocument =
                acceptableDocument is CustomDoc && acceptableDocument.isOptional
            // Only exactly one supported country triggers the support check; none or several
            // countries go to SelectCountryFragment.
            if (supportedCountries.size == 1) {
                // Runs before the check below, which reads the document's country.
                acceptableDocument.country = supportedCountries[0]
                // The assignment above mutates the document object held by the step, so the
                // country remains set on it after this call returns. The region check receives
                // that country's code together with the document.
                val requiresRegion =
                    countriesRepo.requiresRegion(
                        acceptableDocument.country!!.code,
                        acceptableDocument
                    )
                // requiresRegion holds for a US or Canadian document that has a state or
                // province to choose, which SelectCountryFragment asks for; otherwise the hint
                // screen opens directly.
                if (requiresRegion) {
                    // Same screen as the multi-country branch, but here the document already
                    // carries the single country.
                    SelectCountryFragment.newInstance(
                        acceptableDocument,
                        step.group,
                        isOtherDocument
                    )
                } else {
                    DocumentHintFragment.create(
                        DocPage(acceptableDocument, 1),
                        step.group,
                        isOtherDocument
                    )
                }
            } else SelectCountryFragment.newInstance(
                acceptableDocument,
                step.group,
                isOtherDocument
            )
        } else {
            // Receives the whole step rather than a single document.
            SelectDocumentFragment.create(step)
        }
    }
}
