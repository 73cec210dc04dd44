/*
 * Records a short video clip for liveness capture on top of VideoCameraFragment and drives the
 * screen from the base class's capture state flow. onViewCreated starts a hint video, picks the
 * instruction text and subscribes to state. Idle and Ready reset the start button, Recording swaps
 * it for a stop button, and TimeLimitReached stops the recording. Recorded routes the finished
 * clip to the preview screen or to an error screen, and Unavailable shows the hardware error. The
 * chosen lens is kept in the attempts field, and a value of 0 is reported as the front lens.
 */
package com.bravirex.sdk_components.feature.liveness

import analytics.EventLogger
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.net.toFile
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ui.binding.LivenessCameraBinding
import app.verification3.InputSource
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.camera.VideoCameraFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.permission_denial.PermissionDenialInfoFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import errorscreen.buildErrorScreenInputData
import app.analytics.events.MediaObtainedEvent
import app.analytics.events.StartedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.media.fadeIn
import app.media.loadImageResource
import app.media.setOnDebouncedClickListener
import verification.navigation.NavigationAction
import app.biometry.AnalyticsEvent
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import biometry.BiometryType

internal class VideoLivenessFragment :
    VideoCameraFragment(
        R.layout.metamap_fragment_liveness
    ) {
    /**
     * Doubles as screenName, so the analytics click events on this screen are tagged with this
     * value.
     */
    private val cameraId = "livenessCamera"

    private val bindingDelegate = ViewBindingDelegate { fragment: Fragment ->
        LivenessCameraBinding.bind(fragment.requireView())
    }

    private val binding by bindingDelegate

    override val screenName: String get() = cameraId

    /**
     * Holds the current lens-facing value rather than a count: lensFacing reads it and
     * setLensFacing writes it.
     */
    private var attempts: Int = 0

    /**
     * Sets a recording cap of 15,000 ms, that is 15 seconds, and audio is switched off for these
     * clips.
     */
    override val recordingLimitMs: Long = 15_000L

    override val audioEnabled: Boolean = false

    override fun requestPermission(permission: String) {
        navigator.navigateTo(
            PermissionDenialInfoFragment.createNavigation(
                permission = permission
            )
        )
    }

    override val previewView: PreviewView get() = binding.previewView

    override val lensFacing: Int get() = attempts

    override fun setLensFacing(facing: Int) {
        attempts = facing
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    private fun showHardwareError() {
        navigator.navigateTo(
            BaseErrorFragment.createNavigation(
                buildErrorScreenInputData(
                    icon = R.drawable.metamap_ic_error_other,
                    heading = getString(R.string.metamap_hardware_error_heading),
                    subHeading = getString(R.string.metamap_hardware_error_desc),
                    buttonLabel = getString(R.string.metamap_label_try_again),
                )
            )
        )
    }

    override fun requestPermissions(vararg permission: String) = requestPermissionsIfNeeded()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // hint clip plays from the APK.
        binding.livenessHintVideo.playVideo(
            Uri.parse("android.resource://${requireContext().packageName}/${R.raw.ic_liveness}")
        )
        // The collector runs in the view lifecycle scope, so it stops when the view is destroyed.
        // Idle and Ready differ only in whether the start button accepts taps.
        viewLifecycleOwner.lifecycleScope.launch {
            state.collect { state ->
                when (state) {
                    is VideoCameraFragment.CaptureState.Idle -> resetStartState(false)

                    is VideoCameraFragment.CaptureState.Recording -> onRecordingStarted()

                    is VideoCameraFragment.CaptureState.Recorded -> onVideoResult(state.event)

                    is VideoCameraFragment.CaptureState.TimeLimitReached -> resetCapture()

                    is VideoCameraFragment.CaptureState.Ready -> resetStartState(true)
                    is VideoCameraFragment.CaptureState.Unavailable -> showHardwareError()
                }
            }
        }

        // If any verification step is an ESignVerificationStep, the e-sign text replaces the
        // two-circles instruction.
        val isESign = verificationFlow.verificationSteps.any { it is ESignVerificationStep }
        binding.esignText.isVisible = isESign
        binding.makeTwoCirclesText.isVisible = !isESign

        // The rotate button goes through onStartButtonClick, which only calls switchCamera.
        binding.rotateCameraButton.setOnClickListener {
            onStartButtonClick(it)
        }
    }

    private fun onStartButtonClick(view: View) {
        switchCamera()
    }

    /**
     * A clip that hit the file-size limit is still kept as a usable result. ERROR_SOURCE_INACTIVE
     * matches neither branch, so it neither logs nor navigates. setReady runs after whichever
     * branch was taken.
     */
    private fun onVideoResult(result: VideoRecordEvent.Finalize) {
        when {
            result.error == VideoRecordEvent.Finalize.ERROR_NONE ||
                    result.error == VideoRecordEvent.Finalize.ERROR_FILE_SIZE_LIMIT_REACHED -> {
                EventLogger.log(
                    AnalyticsEvent(
                        MediaObtainedEvent(
                            InputSource.NATIVE_CAMERA.id
                        ),
                        BiometryType.SELFIE_VIDEO.id
                    )
                )
                // toFile requires a file-scheme URI and throws IllegalArgumentException for any
                // other scheme. isFrontLens is true only when the stored lens value is 0.
                navigator.navigateTo(
                    VideoLivenessPreviewFragment.createArguments(
                        path = result.outputResults.outputUri.toFile().absolutePath,
                        isFrontLens = lensFacing == 0
                    )
                )
            }

            result.error != VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE -> {
                // Any other failure shows the hardware error screen.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    // Unlike showHardwareError, this screen has an empty sub-heading.
                    navigator.navigateTo(
                        BaseErrorFragment.createNavigation(
                            buildErrorScreenInputData(
                                icon = R.drawable.metamap_ic_error_other,
                                heading = getString(R.string.metamap_hardware_error_heading),
                                subHeading = "",
                                buttonLabel = getString(R.string.metamap_label_try_again),
                            )
                        )
                    )
                }
            }
        }
        setReady()
    }

    /**
     * The button is disabled before the stop, so a second tap cannot arrive while the stop is
     * pending. It becomes tappable again only when a later Ready state calls
     * resetStartState(true).
     */
    private fun resetCapture() {
        binding.actionPrimaryIcon.isEnabled = false
        stopRecording()
    }

    /**
     * Enable or disable recording button
     */
    private fun onStartEnabledChanged(enableAction: Boolean) {
        // The button stays visible and keeps the start icon even while it is disabled. Only its
        // enabled flag and its listener change.
        val startRecordingButton = binding.actionPrimaryIcon

        with(startRecordingButton) {
            isEnabled = enableAction

            visibility = View.VISIBLE
            loadImageResource(R.drawable.metamap_ic_start_liveness)

            if (enableAction) {
                // The listener is debounced, which guards against double taps that would try to
                // start a second recording.
                setOnDebouncedClickListener {
                    EventLogger.log(
                        UserActionEvent(
                            ClickedEvent(),
                            screenName,
                            "startRecordingButton"
                        )
                    )
                    // Recording starts only through handleFullDiskSpaceOrElse. StartedEvent is
                    // logged as soon as startRecordingIfIdle returns, even if that call did not
                    // start a recording.
                    handleFullDiskSpaceOrElse {
                        startRecordingIfIdle(METHOD_VIDEO_LIVENESS)
                        EventLogger.log(
                            AnalyticsEvent(
                                StartedEvent(),
                                BiometryType.SELFIE_VIDEO.id
                            )
                        )
                    }
                }
            } else {
                // Clearing the listener keeps the old start action from firing on a disabled
                // button.
                setOnClickListener(null)
            }
        }
    }

    private fun hideProgress() {
        with(binding.recordingIndicator) {
            clearAnimation()
            visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the recording indicator and restores the start label before the button is
     * reconfigured. Idle passes false and Ready passes true.
     */
    private fun resetStartState(enableAction: Boolean) {
        hideProgress()
        binding.livenessHintText.setText(R.string.metamap_label_start)
        onStartEnabledChanged(enableAction)
    }

    // Record UI states
    private fun showRecordingAnimation() {
        with(binding.recordingIndicator) {
            visibility = View.VISIBLE
            fadeIn(500)
        }
    }

    /**
     * Switches the shared button into stop mode. Its stop tap goes to resetCapture, the same path
     * the time limit takes.
     */
    private fun onRecordingStarted() {
        val shutterButton = binding.actionPrimaryIcon
        with(shutterButton) {
            // Recording cannot be stopped instantly
            isEnabled = false
            loadImageResource(R.drawable.metamap_ic_stop_liveness)

            setOnDebouncedClickListener {
                EventLogger.log(
                    UserActionEvent(
                        ClickedEvent(),
                        screenName,
                        "stopRecordingButton"
                    )
                )
                resetCapture()
            }
        }

        // The 1,000 ms re-enable runs in the view lifecycle scope, so it is cancelled if the view
        // is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1_000)
            shutterButton.isEnabled = true
        }

        showRecordingAnimation()
        binding.livenessHintText.setText(R.string.metamap_label_stop)
    }

    companion object {
        /**
         * Identify liveness capture method
         */
        private const val METHOD_VIDEO_LIVENESS = "video_liveness"

        /**
         * Navigates with an empty Bundle, so this screen takes no arguments.
         */
        fun navigationCommand() = NavigationAction(R.id.toLiveness, Bundle())
    }
}
