/*
 * Registers the verification flow's screen ViewModels with Koin and exposes them through
 * getAppModule, so the app can load them into its container. Each argument written as get() is
 * resolved by its type from the other loaded modules when the ViewModel is first requested, not
 * when the module loads, so a missing binding shows up only on that screen. Three entries also
 * read caller parameters: selfie upload, video upload and web verification. The video upload entry
 * picks one of two qualified service bindings from the BiometryType it receives.
 */
package app.di

import biometry.BiometryType
import app.emailverification2.EmailVerificationViewModel
import app.otp.OtpResendState
import app.esign2.ESignViewModel
import app.liveness.VideoUploadVm
import app.phoneverification3.SmsCodeInputViewModel
import app.selfievideo.SelfieVideoRepo
import app.verification.ui.StartVerificationViewModel
import app.elnetix.ElneTixRepo
import com.bravirex.sdk_components.feature.phonevalidation.vm.PhoneInputVM
import doc.hint.DocSkipViewModel
import document.viewmodel.DocUploadViewModel
import document.viewmodel.DocumentConsentViewModel
import viewmodels.RequiredDocumentsViewModel
import valdenor.ValdeNorVm
import feature.location.viewmodel.LocationViewModel
import fenlevik.VpnDetectedViewModel
import webverification.WebVerificationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module
import prefetch.DataPrefetchViewModel
import selfie.SelfieUploadViewModel
import verification.VerificationViewModel

/**
 * Each viewModel entry is a factory tied to its owner's ViewModel lifecycle, so one instance is
 * kept per owner instead of sharing a single global instance.
 */
object ViewModelModule {
/**
 * Private, so other code reaches it only through getAppModule, which always returns this same
 * instance.
 */
private val appModule = module {

    // The savedStateHandle resolved here is the one for the owner that requested this ViewModel,
    // not a shared instance.
    viewModel {
        // Several of these collaborators, such as the prefetch holder, are also passed to the
        // ViewModels below; whether they share one instance depends on how their own definitions
        // are declared.
        DataPrefetchViewModel(
            savedState = get(),
            socketManager = get(),
            dataPrefetchRepo = get(),
            biometricRuntimeRepo = get(),
            prefetchDataHolder = get(),
            prefetchDataSaveStateHandler = get(),
            signalsManager = get(),
            drawablePrefetchUtil = get(),
        )
    }

    viewModel {
        // Named arguments bind by parameter name, so reordering this constructor does not break
        // the entry, while renaming a parameter does.
        VerificationViewModel(
            analytics = get(),
            savedState = get(),
            prefetchHolder = get(),
            prefetchSaveState = get(),
            socket = get(),
        )
    }

    viewModel {
        // Uses the same phone verification repository type as SmsCodeInputViewModel below, so both
        // receive whatever that binding yields.
        PhoneInputVM(
            phoneVerificationRepo = get(),
            prefetchDataHolder = get(),
            savedStateHandle = get(),
        )
    }

    viewModel {
        SmsCodeInputViewModel(
            phoneVerificationRepo = get(),
            prefetchDataHolder = get(),
        )
    }

    viewModel {
        VpnDetectedViewModel(
            netManager = get(),
            connectionApi = get(),
            prefetchDataHolder = get(),
        )
    }
    viewModel {
        DocSkipViewModel(
            documentRepo = get(),
            prefetchDataHolder = get(),
        )
    }

    viewModel {
        DocUploadViewModel(
            docUploadRepository = get(),
            prefetchDataHolder = get(),
            documentConsentRuntimeRepo = get(),
        )
    }

    // Shares the upload repository type with DocUploadViewModel, and the dispatcher comes from the
    // container instead of being fixed here.
    viewModel {
        DocumentConsentViewModel(
            docUploadRepository = get(),
            prefetchDataHolder = get(),
            dispatcher = get(),
        )
    }

    viewModel {
        RequiredDocumentsViewModel(
            prefetchDataHolder = get(),
        )
    }

    viewModel {
        ValdeNorVm(
            emailVerificationRepository = get(),
            prefetchDataHolder = get(),
            dispatcher = get(),
        )
    }

    // Positional argument resolved by type, so any change to OtpResendState's constructor order or
    // arity must be mirrored here.
    viewModel { OtpResendState(get()) }

    viewModel {
        EmailVerificationViewModel(
            emailVerificationRepository = get(),
            prefetchDataHolder = get(),
        )
    }

    viewModel {
        ESignViewModel(
            eSignRepo = get()
        )
    }

    viewModel {
        StartVerificationViewModel(
            translationsRepo = get(),
        )
    }

    // The selfie path is only available from the caller's parameters. Injecting this ViewModel without
    // passing it fails at creation.
    viewModel { parameters ->
        SelfieUploadViewModel(
            selfiePath = parameters.get(),
            selfieRepo = get(),
            prefetchDataHolder = get(),
        )
    }

    // Callers must pass both a BiometryType and the video path as parameters. Resolution fails if either
    // is missing.
    viewModel { parameters ->
        VideoUploadVm(
            // The upload service is picked by the biometry type passed in
            videoRepo = get(
                qualifier = when (parameters.get<BiometryType>()) {
                    // Any type other than SELFIE_VIDEO, including one added later, gets the
                    // ElneTixRepo service unless it is given its own branch here.
                    BiometryType.SELFIE_VIDEO -> qualifier<SelfieVideoRepo>()
                    else -> qualifier<ElneTixRepo>()
                }
            ),
            path = parameters.get(),
            biometricRuntimeRepo = get(),
            prefetchDataHolder = get()
        )
    }

    // The location service and the runtime repo are resolved separately from the upload
    // repository, so each can come from a different module.
    viewModel {
        LocationViewModel(
            locationUploadRepository = get(),
            dispatcher = get(),
            locationRuntimeRepo = get(),
            locationService = get(),
        )
    }

    // The first caller parameter is destructured as the verification type. The two positional
    // get() calls fill the remaining constructor arguments by type and in order.
    viewModel { (verificationType: String) ->
        WebVerificationViewModel(verificationType, get(), get())
    }
}

/**
 * Gives callers the module built above. Every get() in it needs another loaded module that
 * provides that type.
 */
fun getAppModule(): Module = appModule
}
