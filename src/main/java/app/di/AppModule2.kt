package app.di

import biometry.BiometryType
/* TEMP(contact): out of the build until the contact branch is merged into start
import app.emailverification2.EmailVerificationViewModel
*/ // TEMP(contact) end
import app.esign2.ESignViewModel
/* TEMP(selfie): out of the build until the selfie branch is merged into start
import app.liveness.VideoUploadVm
*/ // TEMP(selfie) end
/* TEMP(contact): out of the build until the contact branch is merged into start
import app.phoneverification3.SmsCodeInputViewModel
*/ // TEMP(contact) end
/* TEMP(selfie): out of the build until the selfie branch is merged into start
import app.selfievideo.SelfieVideoRepo
*/ // TEMP(selfie) end
import app.verification.ui.StartVerificationViewModel
/* TEMP(selfie): out of the build until the selfie branch is merged into start
import app.elnetix.ElneTixRepo
*/ // TEMP(selfie) end
/* TEMP(contact): out of the build until the contact branch is merged into start
import com.bravirex.sdk_components.feature.phonevalidation.vm.PhoneInputVM
*/ // TEMP(contact) end
import doc.hint.DocSkipViewModel
import document.viewmodel.DocUploadViewModel
import document.viewmodel.DocumentConsentViewModel
/* TEMP(contact): out of the build until the contact branch is merged into start
import valdenor.ValdeNorVm
*/ // TEMP(contact) end
import feature.location.viewmodel.LocationViewModel
import fenlevik.VpnDetectedViewModel
import webverification.WebVerificationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module
import prefetch.DataPrefetchViewModel
/* TEMP(selfie): out of the build until the selfie branch is merged into start
import selfie.SelfieUploadViewModel
*/ // TEMP(selfie) end
import verification.VerificationViewModel

/**
 * Each viewModel entry is a factory tied to its owner's ViewModel lifecycle, so one instance is
 * kept per owner instead of sharing a single global instance.
 */
object AppModule2 {
private val appModule = module {

    // The savedStateHandle resolved here is the one for the owner that requested this ViewModel,
    // not a shared instance.
    viewModel {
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
        VerificationViewModel(
            analytics = get(),
            savedState = get(),
            prefetchHolder = get(),
            prefetchSaveState = get(),
            socket = get(),
        )
    }

/* TEMP(contact): out of the build until the contact branch is merged into start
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
*/ // TEMP(contact) end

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

/* TEMP(contact): out of the build until the contact branch is merged into start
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
*/ // TEMP(contact) end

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

/* TEMP(selfie): out of the build until the selfie branch is merged into start
    // faceId is only available from the caller's parameters. Injecting this ViewModel without
    // passing it fails at creation.
    viewModel { parameters ->
        SelfieUploadViewModel(
            faceId = parameters.get(),
            selfieRepo = get(),
            prefetchDataHolder = get(),
        )
    }

    // Callers must pass both a BiometryType and a faceId as parameters. Resolution fails if either
    // is missing.
    viewModel { parameters ->
        VideoUploadVm(
            // The upload service is picked by the biometry type passed in
            verificationService = get(
                qualifier = when (parameters.get<BiometryType>()) {
                    // Any type other than SELFIE_VIDEO, including one added later, gets the
                    // ElneTixRepo service unless it is given its own branch here.
                    BiometryType.SELFIE_VIDEO -> qualifier<SelfieVideoRepo>()
                    else -> qualifier<ElneTixRepo>()
                }
            ),
            faceId = parameters.get(),
            verificationIdHolder = get(),
            prefetchDataHolder = get()
        )
    }
*/ // TEMP(selfie) end

    viewModel {
        LocationViewModel(
            locationUploadRepository = get(),
            dispatcher = get(),
            locationRuntimeRepo = get(),
            locationService = get(),
        )
    }

    viewModel { (verificationType: String) ->
        WebVerificationViewModel(verificationType, get(), get())
    }
}

fun getAppModule(): Module = appModule
}
