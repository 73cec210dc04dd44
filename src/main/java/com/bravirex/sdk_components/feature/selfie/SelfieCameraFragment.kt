/*
 * Runs the selfie capture screen on top of PhotoCameraFragment by binding a face-detection image
 * analysis to the chosen lens and showing the capture button only while that analyzer reports the
 * selfie as ready. A tap disables the button, logs the click and calls takePhoto(). The saved file
 * is decoded and scaled, written as a JPEG to a new image path, logged and passed to
 * SelfiePreviewFragment. Capture and binding errors call launchCamera(), and a TakePicture result
 * delivered to onPictureTaken is decoded and saved the same way. Decode failures and an
 * unavailable camera navigate to error screens.
 */
package com.bravirex.sdk_components.feature.selfie

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.analytics.events.MediaObtainedEvent
import app.facedetect.FaceDetectionController
import app.mapping.mapErrorScreenInput
import app.media.DecodeResult
import app.media.PhotoUriHolder
import app.media.createImagePath
import app.media.decodeScaledImage
import app.media.launchCamera
import app.ui.binding.SelfieCaptureBinding
import app.verification3.InputSource
import app.verification3.VerificationError
import analytics.EventLogger
import verification.navigation.NavigationAction
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.camera.PhotoCameraFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.permission_denial.PermissionDenialInfoFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.io.File
import java.io.FileOutputStream
import app.biometry.AnalyticsEvent
import biometry.BiometryType
import errorscreen.buildErrorScreenInputData

internal class SelfieCameraFragment :
    PhotoCameraFragment(R.layout.metamap_fragment_take_selfie),
    PhotoUriHolder {

    /**
     * The lambda binds requireView(), which throws if there is no view, so the binding can only be
     * resolved while the view exists.
     */
    private val binding: SelfieCaptureBinding by ViewBindingDelegate { fragment ->
        SelfieCaptureBinding.bind(fragment.requireView())
    }

    /**
     * Injected through Koin; its readiness callback drives button visibility in onCameraBound, and
     * it is stopped in onDestroyView.
     */
    private val cameraController: FaceDetectionController by inject()
    override val screenName: String = "selfieCamera"

    companion object CameraDestination {
        /**
         * Builds the navigation action to this screen with an empty argument Bundle.
         */
        fun createDestination() = NavigationAction(
            R.id.toSelfieCamera,
            args = Bundle(),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ivActionCapture.setOnClickListener(::onCaptureClicked)
        binding.rotateCameraImage.setOnClickListener(::onSwitchCameraClicked)
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    override fun onCameraUnavailable() {
        val errorRoute = BaseErrorFragment.createNavigation(
            buildErrorScreenInputData(
                icon = R.drawable.metamap_ic_error_other,
                heading = getString(R.string.metamap_hardware_error_heading),
                subHeading = getString(R.string.metamap_hardware_error_desc),
                buttonLabel = getString(R.string.metamap_label_try_again),
            ),
        )
        navigator.navigateTo(errorRoute)
    }

    private fun onCaptureClicked(view: View) {
        // Disabled so that repeated taps cannot start overlapping captures; onCaptureError and a
        // successful onImageSaved turn it back on.
        view.isEnabled = false
        UserActionEvent(
            ClickedEvent(),
            screenName,
            "capturePhotoButton",
        ).let(EventLogger::log)

        // takePhoto() is only called while the fragment is attached to an activity.
        activity?.let {
            takePhoto()
        }
    }

    private fun onSwitchCameraClicked(view: View) {
        switchCamera()
    }

    override fun onCameraBound(cameraSelector: CameraSelector) {
        val imageAnalyzer = cameraController.createImageAnalysis()

        // Binds only the analysis use case to this fragment's lifecycle for the given lens; if
        // cameraProvider is null, nothing is bound.
        cameraProvider?.bindToLifecycle(
            this,
            cameraSelector,
            imageAnalyzer,
        )
        // The capture button is only shown while the analyzer reports the selfie as ready
        cameraController.setFaceDetectionBody { isReady ->
            binding.ivActionCapture.visibility = if (!isReady) View.INVISIBLE else View.VISIBLE
            // The title and the button are always in opposite states, so exactly one of them is
            // visible at a time.
            binding.tvTitle.visibility = if (!isReady) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun onPictureTaken(isSuccess: Boolean) {
        // Stops here when the camera app reported failure, so nothing is decoded.
        if (!isSuccess) return
        // The fragment may already be detached when the result comes back; in that case the result
        // is dropped.
        val context = context ?: return
        // The image is read from the path built with "temp", and the re-encoded copy goes to a
        // separate path from createImagePath() with no argument.
        val imagePath = context.createImagePath("temp")

        when (val decodeResult = decodeScaledImage(imagePath)) {
            is DecodeResult.Success -> {
                val resultImagePath = context.createImagePath()
                // Re-encodes the scaled bitmap at JPEG quality 100 into a stream opened on the new
                // path.
                decodeResult.bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    FileOutputStream(resultImagePath),
                )
                onPictureReady(resultImagePath, InputSource.NATIVE_CAMERA)
            }
            else -> {
                // Any decode result other than Success is shown as the VerificationError.OTHER
                // error screen.
                val errorRoute = BaseErrorFragment.createNavigation(
                    VerificationError.OTHER.mapErrorScreenInput(requireContext()),
                )
                navigator.navigateTo(errorRoute)
            }
        }
    }

    override fun onCaptureError(exc: ImageCaptureException) {
        // viewLifecycleOwner throws when there is no view, so a callback that arrives after the
        // view is gone is ignored.
        if (view == null) return
        // This runs on the camera executor; the button and the camera app's launch go to Main.
        // Capture errors, like binding errors, end in launchCamera() rather than an error screen.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            binding.ivActionCapture.isEnabled = true
            launchCamera()
        }
    }

    override fun onImageSaved(file: File) {
        if (view == null) return
        // Decoding and file writing run on IO, and every view and navigation step is moved back to
        // Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // A detached fragment has no context for building paths, so the coroutine ends without
            // output.
            val context = context ?: return@launch
            when (val decodeResult = decodeScaledImage(file.absolutePath)) {
                is DecodeResult.Success -> {
                    val resultImagePath = context.createImagePath()
                    decodeResult.bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        FileOutputStream(resultImagePath),
                    )
                    // Re-enabling the button and navigating touch views, so they must run on the
                    // main thread.
                    withContext(Dispatchers.Main) {
                        binding.ivActionCapture.isEnabled = true
                        onPictureReady(resultImagePath, InputSource.NATIVE_CAMERA)
                    }
                }
                else -> {
                    withContext(Dispatchers.Main) {
                        val errorRoute = BaseErrorFragment.createNavigation(
                            VerificationError.OTHER.mapErrorScreenInput(requireContext()),
                        )
                        navigator.navigateTo(errorRoute)
                    }
                }
            }
        }
    }

    override fun onBindingError(exc: Exception) {
        // A failed use-case binding falls back to launchCamera() instead of showing an error
        // screen.
        launchCamera()
    }

    override fun requestPermission(permission: String) {
        // A single-permission request opens the denial info screen, while the vararg overload
        // below goes straight to startCamera().
        navigator.navigateTo(PermissionDenialInfoFragment.createNavigation(permission))
    }

    override fun requestPermissions(vararg permission: String) = startCamera()

    override fun onDestroyView() {
        // The controller is stopped before the superclass tears down the view, because its
        // callback writes to the binding.
        cameraController.stop()
        super.onDestroyView()
    }

    /**
     * lateinit: reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var photoUri: Uri
    /**
     * Registered during construction, since the Activity Result API requires registration before
     * the fragment is started.
     */
    override val photoLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(
        ActivityResultContracts.TakePicture(),
        ::onPictureTaken,
    )

    /**
     * The screen starts on the front lens.
     */
    override var lensFacing: Int = CameraSelector.LENS_FACING_FRONT

    override val isReversedHorizontal: Boolean
        get() = lensFacing == CameraSelector.LENS_FACING_FRONT

    override val previewView: PreviewView
        get() = binding.pvPreviewView

    private fun onPictureReady(pPath: String, source: InputSource) {
        // Logs the input source id paired with the SELFIE biometry id, then opens the preview with
        // the saved path.
        MediaObtainedEvent(source.id)
            .let { AnalyticsEvent(it, BiometryType.SELFIE.id) }
            .let(EventLogger::log)
        navigator.navigateTo(SelfiePreviewFragment.createDestination(pPath))
    }
}
