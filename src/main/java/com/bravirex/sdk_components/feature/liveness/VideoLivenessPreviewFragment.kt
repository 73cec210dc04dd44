/*
 * Plays a recorded liveness video back on a TextureView, muted and scaled to the video, so the
 * user can upload it, replay it or discard it. The video path and front-lens flag come from the
 * fragment arguments, which createArguments packs into a navigation action. A MediaPlayer and its
 * Surface are created only once the texture surface exists. They are released together when the
 * view is destroyed, and the player is also released on upload. Retry and back both delete the
 * file before going back, while upload forwards the current playback position.
 */
package com.bravirex.sdk_components.feature.liveness

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import analytics.EventLogger
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.AppFileManager
import app.media.fitTextureToVideo
import app.media.setOnDebouncedClickListener
import com.bravirex.metamap_sdk.R
import app.ui.binding.VideoPlaybackBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBinding
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.liveness.VideoUploadFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import verification.navigation.NavigationAction
import biometry.BiometryType

internal class VideoLivenessPreviewFragment : BaseVerificationFragment(R.layout.metamap_fragment_liveness_preview) {

    /**
     * The `!!` throws if the arguments were built without a path. `lazy` defers the read until the
     * first use, after the arguments are attached.
     */
    private val videoPath by lazy { requireArguments().getString(ARG_VIDEO_PATH)!! }
    private val frontLens by lazy { requireArguments().getBoolean(ARG_FRONT_LENS) }
    /**
     * Stays null until onSurfaceTextureAvailable runs, so every call on it uses `?.` and does
     * nothing before then.
     */
    private var player: MediaPlayer? = null
    private var playerSurface: Surface? = null
    private val binding by ViewBinding { fragment: Fragment ->
        VideoPlaybackBinding.bind(fragment.requireView())
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    override val screenName: String
        get() = "LivenessPreview"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupControls()
        // Added after the base's back callback, so this one handles back.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Deletes the recording so a discarded take does not stay on disk.
                AppFileManager.removeFile(videoPath)
                navigator.navigateBack()
            }
        })
    }

    override fun onDestroyView() {
        // The player is released before the Surface it renders into.
        player?.release()
        player = null
        playerSurface?.release()
        playerSurface = null
        super.onDestroyView()
    }

    private fun setupControls() = with(binding) {
        uploadIcon.setOnDebouncedClickListener {
            EventLogger.log(
                UserActionEvent(
                    ClickedEvent(),
                    screenName,
                    "doneButton"
                )
            )
            // The position is read before the release. Uploading at 3.2 s passes 3200 ms on. If
            // the surface never became available, it passes 0.
            val playbackPosition = player?.currentPosition ?: 0
            player?.release()
            player = null
            navigator.navigateTo(VideoUploadFragment.createArguments(videoPath, playbackPosition, frontLens, BiometryType.SELFIE_VIDEO))
        }
        playIcon.setOnDebouncedClickListener {
            EventLogger.log(
                UserActionEvent(
                    ClickedEvent(),
                    screenName,
                    "playButton"
                )
            )
            playIcon.visibility = View.INVISIBLE
            // After playback has completed, start replays the video from the beginning. This is
            // the replay path that the completion listener enables by showing the icon.
            player?.start()
        }

        retryIcon.setOnDebouncedClickListener {
            AppFileManager.removeFile(videoPath)
            navigator.navigateBack()
        }

        binding.textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val surf = Surface(surface)

                // If the surface becomes available again, the previous player and surface are
                // released so that only one pair is ever held.
                player?.release()
                playerSurface?.release()
                playerSurface = surf
                player = MediaPlayer().apply {
                    setSurface(surf)
                    setDataSource(requireContext(), Uri.parse(videoPath))
                    setOnCompletionListener {
                        // The completion callback can arrive after the view is gone, and touching
                        // the binding then would fail.
                        if (view == null) return@setOnCompletionListener
                        binding.playIcon.visibility = View.VISIBLE
                    }
                    // Prepares synchronously, so the video's dimensions are known when
                    // fitTextureToVideo runs below.
                    prepare()
                    // The preview plays muted
                    setVolume(0f, 0f)
                    binding.textureView.fitTextureToVideo(this, frontLens)
                    start()
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    companion object {

        private const val ARG_VIDEO_PATH = "ARG_VIDEO_PATH"
        private const val ARG_FRONT_LENS = "ARG_FRONT_LENS"

        /**
         * Bundles the path and lens flag under the keys that the lazy properties read back.
         */
        fun createArguments(path: String, isFrontLens: Boolean) =
            NavigationAction(
                destinationId = R.id.toLivenessPreview,
                args = Bundle().apply {
                    putString(ARG_VIDEO_PATH, path)
                    putBoolean(ARG_FRONT_LENS, isFrontLens)
                }
            )
    }
}
