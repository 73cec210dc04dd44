/*
 * Runs the video and voice liveness flows end to end against a local VerificationStub, through
 * LaunchHelper and the BiometryDevices fakes, and checks which screen follows each recording
 * outcome. Before each test the stub starts and the media players get a clip. Afterwards any
 * launch is closed first and the stub stopped second. start launches a named stub flow and taps
 * the start screen's primary button; from there tests wait for fragments, feed a clip through
 * finishRecording and tap controls. In these tests the stub accepts clips made with video = true
 * and refuses those made with video = false.
 */
package biometry

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import androidx.navigation.findNavController
import app.ui.binding.ElneTixBinding
import app.ui.binding.VerificationStepsBinding
import app.ui.binding.VideoPlaybackBinding
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.error.ErrorScreenInputData
import com.bravirex.sdk_components.feature.liveness.VideoLivenessFragment
import com.bravirex.sdk_components.feature.liveness.VideoLivenessPreviewFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import com.bravirex.sdk_components.feature.voice_liveness.ElneTixFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.VerificationStub
import testing.BiometryDevices
import testing.LaunchHelper

/**
 * Video and voice liveness from the start. Recording can't run under Robolectric: the screens open
 * and bind (or fail) as the code says, and the clip comes from the recorder's last event, played
 * by [BiometryDevices.finishRecording] while the camera permission request is still open.
 */
@RunWith(RobolectricTestRunner::class)
class LivenessJobsTest {
    private lateinit var stub: VerificationStub
    /**
     * Stays null until start runs, so stop only closes a launch that was actually opened.
     */
    private var launch: LaunchHelper? = null

    @Before
    fun startStub() {
        stub = VerificationStub().start()
        BiometryDevices.mediaPlayersWithAClip()
    }

    @After
    fun stop() {
        launch?.close()
        stub.stop()
    }

    private fun start(flow: String): LaunchHelper {
        // Stores the launch before anything can fail, so stop still closes it when the test breaks
        // midway.
        val l = LaunchHelper.launch(stub, "stub-client-biometrics", flow).also { launch = it }
        VerificationStepsBinding.bind(l.waitFor<StartVerificationFragment>().requireView()).primaryButton.performClick()
        return l
    }

    /**
     * Reads the ErrorScreenInputData the error screen was opened with, so tests can check its
     * heading or media verification id.
     */
    private fun BaseErrorFragment.input() = requireArguments().getParcelable<ErrorScreenInputData>("InputBundleArgumentKey")!!

    @Test
    fun aCameraThatCannotBeUsedShowsTheHardwareErrorScreen() {
        BiometryDevices.grant(CAMERA)
        // With the camera permission granted but a front camera that cannot bind, the liveness
        // screen opens and then gives way to the hardware error screen within 30 s.
        BiometryDevices.frontCameraThatCannotBind()
        val l = start("flow-liveness")
        l.waitFor<VideoLivenessFragment>()
        val error = l.waitFor<BaseErrorFragment>(30_000)
        assertEquals(error.getString(R.string.metamap_hardware_error_heading), error.input().heading)
    }

    @Test
    fun aRecordedClipIsPreviewedUploadedAndAccepted() {
        val l = start("flow-liveness")
        val clip = BiometryDevices.clip("video_liveness", video = true)
        BiometryDevices.finishRecording(l.waitFor<VideoLivenessFragment>(), clip)
        val preview = l.waitFor<VideoLivenessPreviewFragment>()
        // The preview shows nothing but its title. A successful upload ends on the success screen
        // with the clip deleted.
        assertEquals(listOf(preview.getString(R.string.metamap_label_liveness_preview_title)), l.screenTexts())
        BiometryDevices.tap(VideoPlaybackBinding.bind(preview.requireView()).uploadIcon)
        l.waitFor<VerificationSuccessFragment>(45_000)
        assertFalse(clip.exists())
    }

    @Test
    fun retryDeletesTheClipAndGoesBackToRecording() {
        val l = start("flow-liveness")
        val clip = BiometryDevices.clip("video_liveness", video = true)
        BiometryDevices.finishRecording(l.waitFor<VideoLivenessFragment>(), clip)
        // Retry removes the clip before the recording screen comes back.
        BiometryDevices.tap(VideoPlaybackBinding.bind(l.waitFor<VideoLivenessPreviewFragment>().requireView()).retryIcon)
        l.waitFor<VideoLivenessFragment>()
        assertFalse(clip.exists())
    }

    @Test
    fun aFaceErrorPopsBackToRecordingUnderItsErrorScreen() {
        val l = start("flow-liveness")
        val clip = BiometryDevices.clip("video_liveness", video = false)
        BiometryDevices.finishRecording(l.waitFor<VideoLivenessFragment>(), clip)
        BiometryDevices.tap(VideoPlaybackBinding.bind(l.waitFor<VideoLivenessPreviewFragment>().requireView()).uploadIcon)
        // A refused video leads to the selfieVideo.noFace error screen, with the recording screen
        // directly beneath it on the back stack, and the clip is deleted here too.
        val error = l.waitFor<BaseErrorFragment>(45_000)
        assertEquals("selfieVideo.noFace", error.input().mediaVerificationId)
        assertEquals(R.id.videoLivenessFragment, l.activity.findNavController(R.id.nav_host_fragment).previousBackStackEntry?.destination?.id)
        assertFalse(clip.exists())
    }

    @Test
    fun voiceShowsTheDigitsAndFlagsAndARefusedVoiceBringsNewDigits() {
        BiometryDevices.grant(RECORD_AUDIO)
        val l = start("flow-voice")
        val screen = l.waitFor<ElneTixFragment>()
        // The voice prompt must be exactly six digits.
        val digits = ElneTixBinding.bind(screen.requireView()).tvDigits.text.toString()
        assertTrue(digits, digits.matches(Regex("\\d{6}")))
        assertTrue(ElneTixBinding.bind(screen.requireView()).tvTitle.text.contains("\uD83C\uDDEC\uD83C\uDDE7"))
        BiometryDevices.finishRecording(screen, BiometryDevices.clip("voice_liveness", video = false))
        // A refused voice clip shows an error screen. Going back reopens the voice screen with a
        // new six-digit prompt that differs from the first.
        l.waitFor<BaseErrorFragment>(45_000).requireActivity().onBackPressedDispatcher.onBackPressed()
        val again = l.waitFor<ElneTixFragment>()
        val newDigits = ElneTixBinding.bind(again.requireView()).tvDigits.text.toString()
        assertTrue(newDigits, newDigits.matches(Regex("\\d{6}")))
        assertNotEquals(digits, newDigits)
    }

    @Test
    fun anAcceptedVoiceLeadsToTheVideoSelfie() {
        BiometryDevices.grant(RECORD_AUDIO)
        val l = start("flow-voice")
        BiometryDevices.finishRecording(l.waitFor<ElneTixFragment>(), BiometryDevices.clip("voice_liveness", video = true))
        // An accepted voice clip moves straight on to the video selfie within 45 s.
        l.waitFor<VideoLivenessFragment>(45_000)
    }

    @Test
    fun recordingResultCodes() {
        val l = start("flow-voice")
        val screen = l.waitFor<ElneTixFragment>()
        // The source went inactive (4): no screen opens.
        BiometryDevices.finishRecording(screen, BiometryDevices.clip("voice_liveness", video = true), error = 4)
        l.waitUntil(1_000) { true }
        assertTrue(l.currentScreen() is ElneTixFragment)
        // Any other failure (1, unknown) is a hardware error.
        BiometryDevices.finishRecording(screen, BiometryDevices.clip("voice_liveness", video = true), error = 1)
        // Going back from the hardware error reopens the voice screen, ready for the next result
        // code.
        l.waitFor<BaseErrorFragment>().requireActivity().onBackPressedDispatcher.onBackPressed()
        // A size limit reached (2) still leaves a clip, uploaded and accepted: the video selfie follows.
        BiometryDevices.finishRecording(l.waitFor<ElneTixFragment>(), BiometryDevices.clip("voice_liveness", video = true), error = 2)
        l.waitFor<VideoLivenessFragment>(45_000)
    }
}
