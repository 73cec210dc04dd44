package app.di

import biometry.BiometryType
import app.emailverification2.EmailVerificationViewModel
import app.esign2.ESignViewModel
import app.holder.DataHolderViewModel
import app.launch.LaunchViewModel
import app.liveness.VideoUploadVm
import app.phoneverification3.SmsCodeInputViewModel
import app.platform.PlatformInfoViewModel
import app.platform.PlatformSource
import app.selfievideo.SelfieVideoRepo
import app.verification.ui.VerificationStepsViewModel
import app.elnetix.ElneTixRepo
import com.bravirex.sdk_components.feature.phonevalidation.vm.PhoneInputVM
import doc.hint.DocSkipViewModel
import document.viewmodel.DocUploadViewModel
import document.viewmodel.DocumentConsentViewModel
import valdenor.ValdeNorVm
import feature.location.viewmodel.LocationViewModel
import fenlevik.VpnDetectedViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module
import prefetch.DataPrefetchViewModel
import selfie.SelfieUploadViewModel
import verification.VerificationViewModel

/**
 * Each viewModel entry is a factory tied to its owner's ViewModel lifecycle, so one instance is
 * kept per owner instead of sharing a single global instance.
 */
val appModule = module {

    // The savedStateHandle resolved here is the one for the owner that requested this ViewModel,
    // not a shared instance.
    viewModel {
        DataPrefetchViewModel(
            savedStateHandle = get(),
            socketManager = get(),
            dataPrefetchRepo = get(),
            verificationIdHolder = get(),
            prefetchDataHolder = get(),
            prefetchDataSaveStateHandler = get(),
            verificationStepAggregate = get(),
            drawablePrefetchUtil = get(),
        )
    }

    viewModel {
        VerificationViewModel(
            analyticsRegistry = get(),
            savedStateHandle = get(),
            prefetchDataHolder = get(),
            prefetchDataSaveStateHandler = get(),
            socketManager = get(),
        )
    }

    viewModel {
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
            documentApi = get(),
            prefetchDataHolder = get(),
            documentList = get(),
        )
    }

    viewModel {
        DocumentConsentViewModel(
            documentApi = get(),
            prefetchDataHolder = get(),
            dispatcherProvider = get(),
        )
    }

    viewModel {
        ValdeNorVm(
            emailVerificationRepo = get(),
            prefetchDataHolder = get(),
            dispatcherProvider = get(),
        )
    }

    viewModel {
        EmailVerificationViewModel(
            emailVerificationRepo = get(),
            prefetchDataHolder = get(),
        )
    }

    viewModel {
        ESignViewModel(
            repo = get()
        )
    }

    viewModel {
        VerificationStepsViewModel(
            translationsRepository = get(),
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

    // The platform name is read once, when the ViewModel is created, and is not updated for the
    // rest of its life.
    viewModel { parameters ->
        PlatformInfoViewModel(
            faceId = parameters.get(),
            prefetchDataHolder = get(),
            platformName = get<PlatformSource>().platformName(),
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

    viewModel {
        LaunchViewModel(
            savedStateHandleProxy = get(),
        )
    }

    viewModel {
        DataHolderViewModel(
            dataHolder = get()
        )
    }

    viewModel {
        LocationViewModel(
            locationProvider = get(),
            dispatchers = get(),
            locationSettings = get(),
            locationService = get(),
        )
    }
}
