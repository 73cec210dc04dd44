/*
 * Shows one still frame of a recorded video while VideoUploadVm, built from the biometry type and
 * video path, produces a UI state, and then routes the user by that state. The four values that
 * createArguments packs into the arguments bundle are read lazily. onViewCreated starts collecting
 * the state and installs a texture listener; when the texture appears, the fragment-wide
 * MediaPlayer is reset, bound to a fresh Surface, prepared from the path and sought to the frame
 * time. An error logs a failure, pops back and shows the error screen; success logs, advances and
 * deletes the video. Player and surface live until onDestroy, not just the view.
 */
package com.bravirex.sdk_components.featue_common.ui.liveness

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.TextureView
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import analytics.EventLogger

import biometry.BiometryType

import com.bravirex.metamap_sdk.R
import com.bravirex.metamap_sdk.databinding.MetamapFragmentVideoUploadBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar

import app.analytics.events.FailedEvent
import app.analytics.events.ProcessedEvent

import kotlinx.coroutines.flow.collect

import app.liveness.VideoUploadVm

import app.mapping.mapErrorScreenInput

import app.media.AppFileManager
import app.media.fitTextureToVideo

import verification.navigation.NavigationAction

import org.koin.androidx.viewmodel.ext.android.viewModel

import org.koin.core.parameter.parametersOf

import app.biometry.AnalyticsEvent

import app.verification3.VerificationError

internal class VideoUploadFragment() : BaseVerificationFragment(R.layout.metamap_fragment_video_upload) {

    private val binding by ViewBindingDelegate { fragment: Fragment ->
        MetamapFragmentVideoUploadBinding.bind(fragment.requireView())
    }
    /**
     * The `!!` throws if the bundle lacks the path; createArguments always puts it.
     */
    private val videoPath by lazy { requireArguments().getString(ARG_VIDEO_PATH)!! }
    private val isFrontLens by lazy { requireArguments().getBoolean(ARG_FRONT_LENS) }
    private val frameTime by lazy { requireArguments().getInt(ARG_VIDEO_FRAME_TIME) }
    /**
     * Stored as `type.name`, so valueOf round-trips; any other string would throw
     * IllegalArgumentException.
     */
    private val biometryType by lazy { BiometryType.valueOf(requireArguments().getString(ARG_BIOMETRY_TYPE)!!) }
    private val viewModel by viewModel<VideoUploadVm> {
        parametersOf(
            biometryType,
            videoPath
        )
    }
    /**
     * Created with the fragment rather than the view, so one player serves every recreated view
     * and is released only in onDestroy.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Remembers the Surface given to the player so the previous one can be released when a new
     * texture arrives.
     */
    private var playerSurface: Surface? = null

    override fun onResume() {
        super.onResume()
        // Seeks again on every resume so the preview returns to the chosen frame.
        seekToFrameTime()
    }

    override fun onDestroy() {
        mediaPlayer.release()
        playerSurface?.release()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpObservers()
        setUpSurface()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    override val screenName: String = "VideoUpload"

    // The precise seek mode is only available from API 26
    private fun seekToFrameTime() {
        // Plain seekTo may land on a nearby sync frame; SEEK_CLOSEST lands on the exact position,
        // e.g. 1500 ms rather than a keyframe before it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(frameTime)
        } else {
            mediaPlayer.seekTo(frameTime.toLong(), MediaPlayer.SEEK_CLOSEST)
        }
    }

    private fun setUpSurface() {
        binding.tvTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val surfaceTexture = Surface(surface)
                mediaPlayer.apply {
                    // A view recreated after the exit screen reuses the prepared player
                    reset()
                    setSurface(surfaceTexture)
                    // The old surface is released only after the player has switched to the new
                    // one, so the player never holds a released surface.
                    playerSurface?.release()
                    playerSurface = surfaceTexture
                    setDataSource(requireContext(), Uri.parse(videoPath))
                    // Synchronous prepare, so the player is ready before fitTextureToVideo gets it
                    // and before the seek below.
                    prepare()
                    binding.tvTextureView.fitTextureToVideo(this, isFrontLens)
                }
                seekToFrameTime()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the view release the texture; the Surface wrapper stays in
            // playerSurface until it is replaced or onDestroy.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

        }
        // Back opens the exit screen instead of leaving; the callback is bound to the view
        // lifecycle and is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigator.navigateTo(ExitFragment.createNavigation())
                }
            })
    }


    private fun setUpObservers() {
        // Collection is suspended while the view is below STARTED, so no navigation runs in the
        // background.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect { uiState ->
                when (uiState) {
                    is VideoUploadVm.UiState.Error -> {
                        with(uiState.error.type) {
                            // Inside `with`, `id` and `this` refer to the error type.
                            EventLogger.log(AnalyticsEvent(FailedEvent(id, null, 0), biometryType.id))
                            // The first pop leaves this screen; for face errors a second pop goes
                            // one screen further back and the video is deleted, then the error
                            // screen is pushed on top.
                            navigator.navigateBack()
                            when (this) {
                                in faceIssueTypes -> {
                                    navigator.navigateBack()
                                    AppFileManager.removeFile(videoPath)
                                }
                                else -> {}
                            }
                            navigator.navigateTo(
                                BaseErrorFragment.createNavigation(mapErrorScreenInput(requireContext()))
                            )
                        }
                    }
                    is VideoUploadVm.UiState.Idle -> {}
                    is VideoUploadVm.UiState.Success -> {
                        EventLogger.log(AnalyticsEvent(ProcessedEvent(), biometryType.id))
                        navigator.navigateToNextStep()
                        // The file is deleted only after navigation to the next step is requested.
                        AppFileManager.removeFile(videoPath)
                    }
                }
            }
        }
    }


    companion object {

        private const val ARG_VIDEO_PATH = "ARG_VIDEO_PATH"
        private const val ARG_FRONT_LENS = "ARG_FRONT_LENS"
        private const val ARG_VIDEO_FRAME_TIME = "ARG_VIDEO_FRAME_TIME"
        private const val ARG_BIOMETRY_TYPE = "ARG_BIOMETRY_TYPE"

        /**
         * Error types that also discard the recording and pop an extra screen.
         */
        val faceIssueTypes: List<VerificationError> = listOf(
            VerificationError.SELFIE_VIDEO_MULTIPLE_FACES,
            VerificationError.SELFIE_VIDEO_NO_FACE,
            VerificationError.SELFIE_VIDEO_MASK_DETECTED
        )

        /**
         * frameTime is passed straight to MediaPlayer.seekTo, so it is in milliseconds.
         */
        fun createArguments(path: String, frameTime: Int, isFrontLens: Boolean, type: BiometryType): NavigationAction =
            NavigationAction(R.id.toVideoUpload, Bundle().apply {
                putString(ARG_VIDEO_PATH, path)
                putBoolean(ARG_FRONT_LENS, isFrontLens)
                putInt(ARG_VIDEO_FRAME_TIME, frameTime)
                putString(ARG_BIOMETRY_TYPE, type.name)
            })
    }
}
