/*
 * Runs a CameraX photo screen for subclasses that supply the preview view, the lens and the result
 * handlers. Once the view is created, a posted call records the preview's display id and starts a
 * chain: permission check, permission request if needed, async provider lookup on the main thread,
 * lens choice, then binding of a preview and an image-capture use case to the fragment's
 * lifecycle. takePhoto uses the bound capture use case to write a JPEG and reports the outcome
 * through the abstract callbacks on a single-thread executor. A display listener keeps the capture
 * rotation in step with the screen, and onDestroyView tears down the executor, the listener and
 * the bindings.
 */
package com.bravirex.sdk_components.featue_common.ui.camera

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.window.layout.WindowMetricsCalculator
import app.media.AppFileManager
import app.media.hasCameraPermission
import camera.selectLensFacing
import camera.PermissionRequester
import com.google.common.util.concurrent.ListenableFuture
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal abstract class PhotoCameraFragment(layoutId: Int) :
    BaseVerificationFragment(layoutId), PermissionRequester {

    /**
     * Lazy so requireContext is not called before the fragment is attached.
     */
    private val displayManager: DisplayManager by lazy {
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Stays -1 until updateDisplayId runs after layout, so the display listener ignores every
     * change until then.
     */
    private var displayId: Int = -1

    protected abstract val previewView: PreviewView

    /**
     * Read to build the camera selector, and overwritten by bindCameraProvider with the chosen
     * lens and by switchCamera.
     */
    protected abstract var lensFacing: Int

    /**
     * Null until bindCameraUseCases first runs, so takePhoto does nothing before then.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null

    protected lateinit var cameraExecutor: ExecutorService
    protected var cameraProvider: ProcessCameraProvider? = null

    /**
     * Copied into the capture metadata so CameraX mirrors the saved JPEG horizontally when true.
     */
    protected abstract val isReversedHorizontal: Boolean

    /**
     * The capture callbacks are invoked on cameraExecutor, not the main thread, so implementations
     * must switch threads before touching views.
     */
    protected abstract fun onImageSaved(file: File)
    protected abstract fun onCaptureError(exc: ImageCaptureException)
    protected abstract fun onBindingError(exc: Exception)
    protected abstract fun onCameraUnavailable()

    protected open fun onCameraBound(selector: CameraSelector) = Unit

    /**
     * Both denial paths in handlePermissionResult end in requestPermission unless a subclass
     * overrides this.
     */
    protected open fun onPermissionDenied(permission: String) = requestPermission(permission)

    override fun dismiss() {
        navigator.navigateBack()
    }

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(did: Int) = Unit
        // Runs on the main looper because the listener is registered with a null handler. It
        // reacts only to the preview's display and stops once the view is gone, so the next
        // capture uses the new screen rotation.
        override fun onDisplayChanged(did: Int) {
            val v = view ?: return
            if (did == displayId) {
                val rotation = v.display?.rotation
                Log.d(TAG, "Rotation changed: $rotation")
                rotation?.let { imageCapture?.targetRotation = it }
            }
        }

        override fun onDisplayRemoved(did: Int) = Unit
    }

    protected fun takePhoto() {
        // Silently ignored until a capture use case has been built.
        val imageCapture = imageCapture ?: return

        val photoFile = createImageFile()
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = this@PhotoCameraFragment.isReversedHorizontal
        }
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // Capture is asynchronous, so this method returns before the file is written.
        imageCapture.takePicture(
            outputFileOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    this@PhotoCameraFragment.onImageSaved(photoFile)
                }

                override fun onError(exception: ImageCaptureException) {
                    onCaptureError(exception)
                }
            }
        )

        // View.foreground can be set on any view only from API 23, so older devices skip the white
        // flash, which starts 100 ms after the capture request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view?.run { postDelayed({ flashScreen() }, 100L) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created for each view and shut down in onDestroyView.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Posted so the preview is attached and has a display before its id is read; this also
        // starts the permission and binding chain.
        previewView.post { updateDisplayId() }
    }

    protected fun checkPermissionAndStart() {
        val ctx = requireContext()
        if (ctx.hasCameraPermission()) {
            startCamera()
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            startCamera()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                onPermissionDenied(Manifest.permission.CAMERA)
            } else {
                requestPermission(Manifest.permission.CAMERA)
            }
        }
    }

    protected fun startCamera() {
        // The provider arrives asynchronously, and the listener runs on the main executor, so
        // binding happens on the main thread.
        val future = ProcessCameraProvider.getInstance(requireContext())
        future.addListener(
            { bindCameraProvider(future) },
            ContextCompat.getMainExecutor(requireContext())
        )
    }

    private fun bindCameraProvider(future: ListenableFuture<ProcessCameraProvider>) {
        // get does not wait here because the listener only fires once the future is done.
        cameraProvider = future.get()
        when (val newFacing = cameraProvider?.selectLensFacing(lensFacing)) {
            // A null or -1 lens result is treated as no usable camera, and any earlier bindings
            // are released.
            null, -1 -> {
                onCameraUnavailable()
                cameraProvider?.unbindAll()
            }

            else -> {
                lensFacing = newFacing
                bindCameraUseCases()
            }
        }
    }

    private fun flashScreen() {
        view?.foreground = ColorDrawable(Color.WHITE)
        // The white overlay lasts 50 ms.
        view?.postDelayed({ clearForeground() }, 50L)
    }

    private fun clearForeground() {
        view?.foreground = null
    }

    /**
     * Picks whichever CameraX ratio is closer to the long-to-short side ratio, with ties going to
     * 4:3. Example: 1080 x 2340 gives 2.167, which is 0.833 away from 4:3 and 0.389 from 16:9, so
     * 16:9 wins; 1536 x 2048 gives exactly 1.333, so 4:3 wins.
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    private fun bindCameraUseCases() {
        // The provider callback can arrive after the fragment is detached or its view destroyed,
        // so binding is skipped then.
        if (activity == null || view == null) return

        val ctx = requireActivity()
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(ctx)
        Log.d(TAG, "Screen metrics: ${metrics.bounds.width()} x ${metrics.bounds.height()}")

        val screenAspectRatio = computeAspectRatio(metrics.bounds.width(), metrics.bounds.height())
        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")

        val rotation = previewView.display.rotation
        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        val preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        val newImageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // Stored before binding so takePhoto uses the use case from the latest binding, including
        // after a lens switch.
        imageCapture = newImageCapture
        // Clears use cases from an earlier binding, such as before a lens switch, because
        // bindToLifecycle adds to what is already bound.
        provider.unbindAll()

        try {
            // Bound to the fragment's lifecycle. The surface provider is attached only after
            // binding succeeds, and onCameraBound is skipped on failure.
            camera = provider.bindToLifecycle(this, cameraSelector, preview, newImageCapture)
            preview.setSurfaceProvider(previewView.surfaceProvider)
            onCameraBound(cameraSelector)
        } catch (exc: Exception) {
            onBindingError(exc)
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    protected open fun createImageFile(): File {
        val photoDir = AppFileManager.getMetaMapDir(requireContext())
        // Millisecond timestamp in Locale.US, so the file name uses ASCII digits whatever the
        // device locale.
        val timeStamp =
            SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                .format(System.currentTimeMillis())
        return File("$photoDir/$timeStamp.jpg")
    }

    protected fun switchCamera() {
        // Any value other than front, including back, becomes front, and the new lens is then
        // rebound through the permission check.
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }
        checkPermissionAndStart()
    }

    private fun updateDisplayId() {
        // Reads the display only after the posted layout pass, then the permission check starts
        // the camera.
        displayId = previewView.display.displayId
        checkPermissionAndStart()
    }

    companion object {
        private val TAG = PhotoCameraFragment::class.java.simpleName
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the capture executor, stops rotation updates and unbinds all use cases.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        cameraProvider?.unbindAll()
        cameraProvider = null
    }
}
