/*
 * Records a short video with audio of the user reading digits aloud, then hands the recorded file
 * to an upload screen. The fragment collects the capture states from the base VideoCameraFragment.
 * Idle and ready states rebind the instruction text and the action button, a recording state turns
 * the button into a finish control, and a finalized recording goes to upload or to an error
 * screen. The single tvDone button is reused throughout, with its label and click listener swapped
 * on each state change. Recording stops either on the finish tap or when the time-limit state
 * arrives, and both go through hideFinishButton.
 */
package com.bravirex.sdk_components.feature.voice_liveness

import android.os.Bundle
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import analytics.EventLogger
import biometry.BiometryType
import app.ui.binding.ElneTixBinding
import errorscreen.buildErrorScreenInputData
import app.analytics.events.MediaObtainedEvent
import app.analytics.events.StartedEvent
import app.media.setOnDebouncedClickListener
import app.media.toFlagEmoji
import app.verification3.InputSource
import verification.navigation.NavigationAction
import app.biometry.AnalyticsEvent
import app.countries.VerificationIdHolder
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBinding
import com.bravirex.sdk_components.featue_common.ui.camera.VideoCameraFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.liveness.VideoUploadFragment
import com.bravirex.sdk_components.featue_common.ui.permission_denial.PermissionDenialInfoFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

internal class ElneTixFragment : VideoCameraFragment(R.layout.metamap_fragment_voice_liveness) {

  companion object {

    fun toNavigation() = NavigationAction(
        destinationId = R.id.toElneTix,
        args = Bundle()
    )
  }

  /**
   * Reads the mutable cameraState on every access, so a value stored through setLensFacing is
   * picked up on the next read.
   */
  override val lensFacing get() = cameraState

  override val recordingLimitMs = RECORDING_LIMIT

  override val screenName: String
    get() = "elnetixCamera"

  /**
   * The binding is built from requireView, so it is only usable while the fragment has a view.
   */
  private val binding by FragmentViewBinding { fragment: Fragment ->
    ElneTixBinding.bind(fragment.requireView())
  }

  private val viewModel: VerificationIdHolder by inject()

  private var cameraState: Int = CameraSelector.LENS_FACING_FRONT

  override fun configureToolbar(toolbar: MetamapToolbar) {
    toolbar.setTheme(MetamapToolbar.Theme.NONE)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // launchWhenStarted suspends collection while the view lifecycle is below STARTED, so state
    // changes are handled only while the screen is started.
    viewLifecycleOwner.lifecycleScope.launchWhenStarted {
      state.collect { state ->
        when (state) {
          is CaptureState.Idle -> {
            bindInstructions(enableAction = false)
          }
          is CaptureState.Ready -> {
            bindInstructions(enableAction = true)
          }
          is CaptureState.Recording -> {
            changeActionBehaviour()
          }
          is CaptureState.Recorded -> {
            handleRecordingResult(state.event)
          }
          is CaptureState.Unavailable -> {
            showHardwareError()
          }
          is CaptureState.TimeLimitReached -> {
            hideFinishButton()
          }
          else -> {}
        }
      }
    }
  }

  /**
   * Replaces the start listener with a finish listener. Finishing hides the button and stops
   * recording, the same path as the time-limit state.
   */
  private fun changeActionBehaviour() {
    binding.tvDone.isEnabled = false
    binding.tvDone.setText(R.string.metamap_label_done)
    binding.tvDone.setOnDebouncedClickListener {
      EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "finishRecordingButton"))
      hideFinishButton()
    }
    // Launched in the view lifecycle scope, so the pending enable is cancelled if the view is
    // destroyed within that second.
    viewLifecycleOwner.lifecycleScope.launch {
      // Keeps the finish button disabled for the first second of recording
      delay(1_000)
      binding.tvDone.isEnabled = true
    }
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
    setReady()
  }

  private fun handleRecordingResult(event: VideoRecordEvent.Finalize) {
    // Codes 0 and 2 leave a recording to upload; code 4 shows no error screen
    if (event.error != 0 && event.error != 2) {
      // For example, error 4 passes the first check but fails this one, so no screen is shown;
      // setReady below still runs.
      if (event.error != 4) {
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
    } else {
      val biometryType = BiometryType.VOICE_LIVENESS
      EventLogger.log(
          AnalyticsEvent(
              MediaObtainedEvent(InputSource.NATIVE_CAMERA.id), biometryType.id
          )
      )
      // Uri.toFile accepts only file-scheme URIs, so the recording must have been written to a
      // local file for this path lookup to succeed.
      navigator.navigateTo(
          VideoUploadFragment.createArguments(
              event.outputResults.outputUri.toFile().absolutePath,
              0,
              isFrontLens = true,
              type = biometryType
          )
      )
      // Restores the button that hideFinishButton made invisible when recording stopped.
      binding.tvDone.visibility = View.VISIBLE
    }
    // Runs after every finalize outcome, whether upload, error screen or silent error 4.
    setReady()
  }

  /**
   * The label is reset to start in both cases. When the action is disabled, the listener is
   * cleared so taps do nothing.
   */
  private fun setActionEnabled(enable: Boolean) {
    binding.tvDone.setText(R.string.metamap_label_start)
    if (enable) {
      binding.tvDone.setOnDebouncedClickListener {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "startRecordingButton"))
        // Recording starts, and the started event is logged, only inside the block handed to
        // handleFullDiskSpaceOrElse.
        handleFullDiskSpaceOrElse {
          // The IfIdle variant is given a tag naming this capture type.
          startRecordingIfIdle("voice_liveness")
          EventLogger.log(AnalyticsEvent(StartedEvent(), BiometryType.VOICE_LIVENESS.id))
        }
      }
    } else {
      binding.tvDone.setOnClickListener(null)
    }
  }

  private fun bindInstructions(enableAction: Boolean) {
    setActionEnabled(enableAction)
    // Shows the digits the user must read, taken from the injected VerificationIdHolder.
    binding.tvDigits.text = viewModel.verificationId
    val instructionText = requireContext().getString(R.string.metamap_LivenessVoiceCapture_sayDigits)
    // Each {TAG} in the localized text becomes a flag through replaceFlagTags.
    binding.tvTitle.text = instructionText.replaceFlagTags()
  }

  private fun hideFinishButton() {
    // INVISIBLE rather than GONE keeps the button's layout space, so the screen does not shift
    // when it is hidden.
    binding.tvDone.visibility = View.INVISIBLE
    stopRecording()
  }

  override val previewView: PreviewView
    get() = binding.pvPreviewView

  /**
   * Stores the facing into the field that lensFacing returns.
   */
  override fun setLensFacing(facing: Int) {
    cameraState = facing
  }

  /**
   * Audio is recorded along with video, since the user's spoken digits are the content.
   */
  override val audioEnabled = true

  /**
   * A missing permission leads to an info screen for that permission instead of the camera.
   */
  override fun requestPermission(permission: String) {
    navigator.navigateTo(
        PermissionDenialInfoFragment.createNavigation(
            permission
        )
    )
  }
}

/**
 * 15_000 ms is 15 seconds, passed to the base class as recordingLimitMs.
 */
private const val RECORDING_LIMIT = 15_000L

/**
 * Replaces the {...} placeholders of the instruction text, each with the flag of its own tag: for
 * "Read {US} aloud" the tag is "US". A "{" without a closing "}" stays as it is.
 */
internal fun String.replaceFlagTags(): String =
  replace("\\{(.*?)\\}".toRegex()) { it.groupValues[1].toFlagEmoji() }
