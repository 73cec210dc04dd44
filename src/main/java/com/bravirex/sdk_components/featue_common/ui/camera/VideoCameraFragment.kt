/*
 * Records camera video into an mp4 file and publishes each stage of the capture as a CaptureState
 * flow that subclasses observe. On every resume the state goes back to Idle and permissions are
 * checked. Once camera (and microphone, if audio is on) permissions are granted,
 * bindCaptureUsecase picks a lens and the best supported quality, then binds preview and video
 * capture and sets Ready. Subclasses drive recording through startRecordingIfIdle and
 * stopRecording. Recorder events arrive in onRecordEvent, and a timer sets TimeLimitReached after
 * recordingLimitMs. handleFullDiskSpaceOrElse checks free storage before running an action, or
 * shows an error screen.
 */
package com.bravirex.sdk_components.featue_common.ui.camera

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.os.Build
import android.os.StatFs
import android.os.storage.StorageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.PendingRecording
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import errorscreen.buildErrorScreenInputData
import logging.Logger
import app.media.AppFileManager
import app.media.hasRecordAudioPermission
import app.media.hasCameraPermission
import camera.selectLensFacing
import camera.toAspectRatio
import camera.PermissionRequester
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base Fragment for recording video from camera
 *
 */
internal abstract class VideoCameraFragment(
    @LayoutRes contentLayoutId: Int
) : BaseVerificationFragment(contentLayoutId), PermissionRequester {

    /**
     * States of the video capture
     */
    sealed class CaptureState {

        /**
         * Captor is not available
         */
        object Unavailable : CaptureState()

        /**
         * Idling, waiting for the camera to be bound
         */
        object Idle : CaptureState()

        /**
         * Dead state (time limit reached)
         */
        object TimeLimitReached : CaptureState()

        /**
         * Camera is bound and ready to record
         */
        object Ready : CaptureState()

        /**
         * Recorded (final event)
         *
         * @property event contains info about record
         */
        data class Recorded(val event: VideoRecordEvent.Finalize) : CaptureState()

        /**
         * Recording is in progress
         */
        object Recording : CaptureState()
    }

    /**
     * Defines lens facing for camera
     */
    protected abstract val lensFacing: Int

    /**
     * When true, RECORD_AUDIO is requested along with CAMERA, and each recording is prepared with
     * audio enabled.
     */
    protected abstract val audioEnabled: Boolean

    /**
     * Time after which the recording time limit is reached
     */
    protected abstract val recordingLimitMs: Long

    /**
     * [PreviewView] to show stream from camera
     */
    protected abstract val previewView: PreviewView

    /**
     * Current camera provider used for binding preview and capture use case
     */
    var cameraProvider: ProcessCameraProvider? = null

    /**
     * Lazy because requireContext only works once the fragment is attached; recorder events are
     * delivered on the main thread through this executor.
     */
    private val executor: Executor by lazy { ContextCompat.getMainExecutor(requireContext()) }

    /**
     * Assigned only in bindCaptureUsecase, so startRecording may run only after a successful bind;
     * before that, reading it throws.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>
    /**
     * Handle of the active recording; stopRecording calls stop on it and clears it.
     */
    private var recording: Recording? = null

    private val mutableState: MutableStateFlow<CaptureState> = MutableStateFlow(CaptureState.Idle)
    protected val state: StateFlow<CaptureState> = mutableState

    /**
     * Last recorder event other than Status; null before the first recording. Null or Finalize
     * means nothing is recording, which gates startRecordingIfIdle and stopRecording.
     */
    private var lastEvent: VideoRecordEvent? = null
    private var timerJob: Job? = null

    /**
     * onResume awaits this job, if set, before resetting state, then clears it.
     */
    private var pendingJob: Deferred<Unit>? = null

    /**
     * Kept as a field so every recording start passes the same listener instance.
     */
    private val recordingListener = Consumer<VideoRecordEvent> { onRecordEvent(it) }

    /**
     * Status events are skipped so lastEvent only moves on Start, Finalize and similar events. A
     * Finalize with ERROR_NO_VALID_DATA leaves the state as it was. Any other Finalize, including
     * one carrying a different error, publishes Recorded. Every Finalize cancels the time-limit
     * timer.
     */
    private fun onRecordEvent(recordEvent: VideoRecordEvent) {
        if (recordEvent !is VideoRecordEvent.Status) {
            lastEvent = recordEvent
        }
        if (recordEvent is VideoRecordEvent.Finalize) {
            when (recordEvent.error) {
                // a recording without any data is not reported
                VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA -> Unit
                else -> mutableState.value = CaptureState.Recorded(recordEvent)
            }
            cancelTimer()
        }
    }

    /**
     * With recordingLimitMs = 5000, TimeLimitReached is set 5 s after start unless a Finalize
     * cancels the timer first. Because of launchWhenResumed, the state change waits until the view
     * is resumed again. The timer only changes state and does not stop the recording itself.
     */
    private fun setUpTimer() {
        timerJob = viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            delay(recordingLimitMs)
            mutableState.value = CaptureState.TimeLimitReached
        }
    }

    private fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * The nullable type check also matches null, so a recording starts when none has ever run or
     * when the last one has finalized.
     */
    protected fun startRecordingIfIdle(fileName: String) {
        if (lastEvent is VideoRecordEvent.Finalize?) startRecording(fileName)
    }

    /**
     * Acts only while a recording is live. The Finalize that follows stop arrives later through
     * recordingListener, which then publishes Recorded.
     */
    protected fun stopRecording() {
        if (lastEvent !is VideoRecordEvent.Finalize?) {
            recording?.stop()
            recording = null
        }
    }

    /**
     * Starts to record from camera
     *
     * @param fileName file name
     */
    @SuppressLint("MissingPermission")
    private fun startRecording(fileName: String) {
        val dirPath = AppFileManager.getMetaMapDir(requireContext())
        val outputOptions =
            FileOutputOptions.Builder(File("$dirPath/$fileName.mp4")).build()

        // CameraX allows only one active recording per Recorder, so any previous one is stopped
        // before a new one is prepared.
        recording?.stop()
        var pendingRecording: PendingRecording = videoCapture.output
            .prepareRecording(requireActivity(), outputOptions)
        // Needs RECORD_AUDIO, which requestPermissionsIfNeeded obtains before binding when audio
        // is enabled; the lint suppression covers this call.
        if (audioEnabled) pendingRecording = pendingRecording.withAudioEnabled()
        recording = pendingRecording.start(executor, recordingListener)
        // The timer and the Recording state begin when start is issued, not when the recorder's
        // Start event arrives.
        setUpTimer()
        mutableState.value = CaptureState.Recording
        Logger.log("Recording started")
    }

    protected abstract fun setLensFacing(newLensFacing: Int)

    /**
     * By default, both denial hooks just ask again for the first permission given.
     */
    protected open fun onPermissionDenied(vararg permissions: String) = requestPermission(permissions.first())

    protected open fun onPermissionPermanentlyDenied(permission: String) = requestPermission(permission)

    /**
     * Ignores the permissions passed in and recomputes which ones are missing.
     */
    override fun requestPermissions(vararg permission: String) = requestPermissionsIfNeeded()

    override fun dismiss() {
        navigator.navigateBack()
    }

    /**
     * Rechecking on each resume picks up permissions granted in system settings while away, and
     * the camera is then bound again.
     */
    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            pendingJob?.await()
            pendingJob = null
            mutableState.value = CaptureState.Idle
            requestPermissionsIfNeeded()
        }
    }

    /**
     * Even when nothing was denied, the actual permissions are checked again before binding.
     * Denied permissions are scanned in map order, and the first one with no rationale to show is
     * treated as permanently denied and ends the handling. Example: if CAMERA is denied with
     * rationale and RECORD_AUDIO without it, only onPermissionPermanentlyDenied(RECORD_AUDIO)
     * runs. If every denied permission can still show a rationale, all of them go to
     * onPermissionDenied.
     */
    private fun onPermissionsResult(newPermissionsResult: Map<String, Boolean>) {
        val deniedPermissions = newPermissionsResult.filter { !it.value }.keys

        if (deniedPermissions.isEmpty()) {
            with(requireContext()) {
                if (hasCameraPermission() && (!audioEnabled || hasRecordAudioPermission())) bindCaptureUsecase()
            }
        } else {
            for (permission in deniedPermissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                    onPermissionPermanentlyDenied(permission)
                    return
                }
            }
            onPermissionDenied(*deniedPermissions.toTypedArray())
        }
    }

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { newPermissionsResult -> onPermissionsResult(newPermissionsResult) }

    /**
     * Request permissions if them was not granted
     *
     */
    protected fun requestPermissionsIfNeeded() {
        // Only missing permissions are requested. Example: camera granted, audio enabled but not
        // granted gives a launch with just RECORD_AUDIO; nothing missing goes straight to binding.
        with(requireContext()) {
            val neededPermissions = mutableListOf<String>()

            if (!hasCameraPermission()) neededPermissions += CAMERA
            if (audioEnabled && !hasRecordAudioPermission()) neededPermissions += RECORD_AUDIO

            if (neededPermissions.isEmpty()) bindCaptureUsecase()
            else permissionLauncher.launch(neededPermissions.toTypedArray())
        }
    }

    /**
     * Updates recording state to [CaptureState.Ready]
     */
    protected fun setReady() {
        mutableState.value = CaptureState.Ready
    }

    /**
     * Runs the storage query off the main thread, then calls action or navigates on the main
     * thread. From API 26, getAllocatableBytes also counts cache the system could clear. When that
     * falls short, allocateBytes asks the system to free space up to the requested amount, and an
     * IOException means there is not enough.
     */
    @SuppressLint("NewApi")
    protected fun handleFullDiskSpaceOrElse(
        requestedSpaceBytes: Long = REQUIRED_TOTAL_SPACE_IN_BYTES,
        action: () -> Unit
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            val enoughDiskSpace = withContext(Dispatchers.Default) {
                val context = requireContext()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val storageManager = context.applicationContext.getSystemService<StorageManager>()!!
                    val storageUuid = storageManager.getUuidForPath(context.cacheDir)
                    val actualSpaceBytes = storageManager.getAllocatableBytes(storageUuid)
                    if (actualSpaceBytes < requestedSpaceBytes) {
                        try {
                            storageManager.allocateBytes(storageUuid, requestedSpaceBytes)
                            true
                        } catch (e: IOException) {
                            false
                        }
                    } else {
                        true
                    }
                } else {
                    // Below API 26 only currently free bytes count, with no cache clearing.
                    val stats = StatFs(context.cacheDir.path)
                    stats.availableBytes >= requestedSpaceBytes
                }
            }

            if (enoughDiskSpace) {
                action()
            } else {
                // The error screen replaces the action entirely; the action is not retried here.
                navigator.navigateTo(
                    BaseErrorFragment.createNavigation(
                        buildErrorScreenInputData(
                            R.drawable.metamap_ic_disk_space,
                            getString(R.string.metamap_label_out_of_space_error_title),
                            getString(R.string.metamap_label_out_of_space_error_description),
                            getString(R.string.metamap_label_try_again)
                        )
                    )
                )
            }
        }
    }

    /**
     * Any lens value other than FRONT switches to FRONT. Resetting to Idle and rechecking
     * permissions rebinds the camera with the new lens.
     */
    protected fun switchCamera() {
        setLensFacing(
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) CameraSelector.LENS_FACING_BACK
            else CameraSelector.LENS_FACING_FRONT
        )
        mutableState.value = CaptureState.Idle
        requestPermissionsIfNeeded()
    }

    private fun bindCaptureUsecase() {
        viewLifecycleOwner.lifecycleScope.launch {

            // getInstance returns a future whose get blocks, so it runs on the IO dispatcher.
            cameraProvider = withContext(Dispatchers.IO) {
                ProcessCameraProvider.getInstance(requireContext()).get()
            }

            val newLensFacing = cameraProvider?.selectLensFacing(lensFacing)

            // A null or -1 result is treated as having no usable camera.
            if (newLensFacing == null || newLensFacing == -1) {
                cameraProvider?.unbindAll()
                mutableState.value = CaptureState.Unavailable
                return@launch
            }

            val cameraSelector = CameraSelector.Builder().requireLensFacing(newLensFacing).build()

            // LOWEST serves as the marker for no quality chosen yet.
            var newQuality: Quality = Quality.LOWEST
            try {
                // A first bind with no use cases, tied to the activity, only to read camera info
                // for the quality query.
                cameraProvider?.unbindAll()
                val camera = checkNotNull(
                    cameraProvider?.bindToLifecycle(
                        requireActivity(),
                        cameraSelector
                    )
                ) { "Camera provider must not be null" }
                val availableQualities = QualitySelector.getSupportedQualities(camera.cameraInfo)
                val supportedQualities = listOf(Quality.UHD, Quality.FHD, Quality.HD, Quality.SD)

                // Picks the highest listed quality the camera reports. Example: a camera with FHD
                // and HD yields FHD.
                supportedQualities.firstOrNull { availableQualities.contains(it) }?.let { newQuality = it }
            } catch (e: Exception) {
                Logger.log("Use case binding failed: ${e.message}")
                mutableState.value = CaptureState.Unavailable
                return@launch
            }
            // A camera without any of these qualities can't record here.
            if (newQuality == Quality.LOWEST) {
                cameraProvider?.unbindAll()
                mutableState.value = CaptureState.Unavailable
                return@launch
            }

            val qualitySelector = QualitySelector.from(newQuality)

            val recorder = Recorder.Builder()
                .setQualitySelector(qualitySelector)
                .build()

            // The preview aspect ratio is derived from the chosen quality so the preview matches
            // the recorded frame.
            val preview = Preview.Builder()
                .setTargetAspectRatio(newQuality.toAspectRatio())
                .build()
                .apply { setSurfaceProvider(previewView.surfaceProvider) }

            videoCapture = VideoCapture.withOutput(recorder)

            // The real bind ties the use cases to the parent fragment's lifecycle. If there is no
            // parent, requireParentFragment throws, and the catch sets Unavailable.
            try {
                cameraProvider?.unbindAll()
                checkNotNull(
                    cameraProvider?.bindToLifecycle(
                        requireParentFragment(),
                        cameraSelector,
                        videoCapture,
                        preview
                    )
                ) { "Camera provider must not be null" }
                mutableState.value = CaptureState.Ready
            } catch (e: Exception) {
                Logger.log("Use case binding failed: ${e.message}")
                mutableState.value = CaptureState.Unavailable
            }
        }
    }

    /**
     * Releases the camera with the view; bindCaptureUsecase obtains the provider again on the next
     * bind.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cameraProvider?.unbindAll()
        cameraProvider = null
    }

    companion object {
        /**
         * Default requested space for handleFullDiskSpaceOrElse.
         */
        private const val REQUIRED_TOTAL_SPACE_IN_BYTES = 157286400L
    }
}
