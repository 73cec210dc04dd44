/*
 * Turns each upload state emitted by SelfieUploadViewModel into a screen action on the given
 * SelfieUploadFragment. Idle does nothing, and Uploaded advances the verification and deletes the
 * local photo. Error builds an error screen from the error's type and hands it to the fragment to
 * log and show.
 */
package com.bravirex.sdk_components.feature.selfie

import analytics.EventLogger
import app.analytics.events.ProcessedEvent
import app.media.AppFileManager
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import kotlinx.coroutines.flow.FlowCollector
import errorscreen.buildErrorScreenInputData
import selfie.SelfieUploadViewModel
import app.biometry.AnalyticsEvent
import biometry.BiometryType
import app.verification3.VerificationError

internal class UploadStateCollector(private val fragment: SelfieUploadFragment) :
    FlowCollector<SelfieUploadViewModel.UploadState> {
    override suspend fun emit(value: SelfieUploadViewModel.UploadState) {
        when (value) {
            is SelfieUploadViewModel.UploadState.Idle -> {}
            is SelfieUploadViewModel.UploadState.Uploaded -> {
                fragment.uploadNavigator.navigateToNextStep()
                EventLogger.log(AnalyticsEvent(ProcessedEvent(), BiometryType.SELFIE.id))
                // The file is removed only after success, so on error it stays on disk.
                AppFileManager.removeFile(fragment.path)
            }

            is SelfieUploadViewModel.UploadState.Error -> {
                val verificationError = value.error.type
                // The error is mapped by its id to a VerificationError that supplies the icon and
                // the title and subtitle string resources.
                val errorType = VerificationError.fromId(verificationError.id)
                val (icon, error, errorDescription) = Triple(
                    errorType.iconId, fragment.requireContext().getString(errorType.title),
                    fragment.requireContext().getString(errorType.subtitle)
                )
                val description = fragment.getString(R.string.metamap_label_try_again)
                val destination = BaseErrorFragment.createNavigation(
                    buildErrorScreenInputData(
                        icon = icon,
                        heading = error,
                        subHeading = errorDescription,
                        buttonLabel = description,
                        error = verificationError
                    )
                )
                // The error id becomes the failure code, and the message is left null.
                fragment.reportErrorAndNavigate(destination, verificationError.id)
            }
        }
    }
}
