/*
 * Captures one page of an identity document with the in-app camera, with the TakePicture result
 * and a gallery or PDF picker as other sources. Each source (onImageSaved, onPhotoTaken,
 * onItemPicked) decodes the image scaled to getTargetSize for the document id and writes it as a
 * JPEG to a fresh createImagePath file. It then navigates to DocumentPreviewFragment with a
 * DocPageStep, or to an error screen when decoding fails. The page and group come from the
 * arguments built by createDestination. onViewCreated wires the buttons, description and overlay,
 * and camera capture or binding errors fall back to launchCamera.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import analytics.log as track
import app.common.isBrazilianDrivingLicense
import docupload.analytics.toDocPageAnalyticsData
import app.rallatro.DocumentUiMapper
import errorscreen.buildErrorScreenInputData
import app.analytics.events.MediaObtainedEvent
import app.mapping.mapErrorScreenInput
import app.media.DecodeResult
import app.media.MultiMimeTypeContract
import app.media.ImagePickerHost
import app.media.PdfResult
import app.media.PhotoUriHolder
import app.media.copyContentToCache
import app.media.createImagePath
import app.media.getTargetSize
import app.media.launchCamera
import app.media.launchImagePicker
import app.media.decodeScaledImage
import app.media.setOnDebouncedClickListener
import app.media.toPreviewImage
import verification.navigation.NavigationAction
import docupload.analytics.DocumentUploadEvent
import app.verification3.InputSource
import app.verification3.VerificationError
import com.bravirex.metamap_sdk.R
import com.bravirex.metamap_sdk.databinding.MetamapFragmentDocumentCameraBinding
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.camera.PhotoCameraFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.featue_common.ui.permission_denial.PermissionDenialInfoFragment
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

internal class DocumentCameraFragment :
    PhotoCameraFragment(R.layout.metamap_fragment_document_camera),
    ImagePickerHost,
    PhotoUriHolder {

    override val screenName: String = "documentCamera"

    /**
     * Requires ARG_DOC_PAGE in the arguments, as createDestination puts it; without it the !!
     * throws NullPointerException on first access.
     */
    private val docPage: DocPage<*> by lazy { requireArguments().getParcelable(ARG_DOC_PAGE)!! }
    private val document: Document by lazy { docPage.document }
    /**
     * Bundle.getInt gives 0 when ARG_DOC_GROUP is absent.
     */
    private val group: Int by lazy { requireArguments().getInt(ARG_DOC_GROUP) }

    private val binding by ViewBindingProperty { fragment: Fragment ->
        MetamapFragmentDocumentCameraBinding.bind(fragment.requireView())
    }

    override var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    override val previewView: PreviewView
        get() = binding.pvPreviewView

    override val isReversedHorizontal: Boolean = false

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    /**
     * Starts the camera straight away; the permission names passed in are not used here.
     */
    override fun requestPermissions(vararg permission: String) {
        startCamera()
    }

    /**
     * Shows a hardware error screen with a try-again label when no camera can be bound.
     */
    override fun onCameraUnavailable() {
        navigator.navigateTo(
            BaseErrorFragment.createNavigation(
                buildErrorScreenInputData(
                    R.drawable.metamap_ic_error_other,
                    heading = getString(R.string.metamap_hardware_error_heading),
                    subHeading = getString(R.string.metamap_hardware_error_desc),
                    buttonLabel = getString(R.string.metamap_label_try_again)
                )
            )
        )
    }

    /**
     * Set before photoLauncher runs; onPhotoTaken checks isInitialized before using the result.
     */
    override lateinit var photoUri: Uri
    /**
     * The TakePicture contract reports only a Boolean success, so the image itself is read from a
     * file path in onPhotoTaken.
     */
    override val photoLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) {
        onPhotoTaken(it)
    }
    /**
     * Accepts images and PDFs; the callback receives null when the user cancels the picker.
     */
    private val itemPickResultLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        MultiMimeTypeContract().apply { mimeTypes = arrayOf("image/*", "application/pdf") }
    ) {
        onItemPicked(it)
    }

    override fun getImagePickerLauncher() = itemPickResultLauncher

    override fun onImageSaved(file: File) {
        // viewLifecycleOwner throws when there is no view, so a result arriving after the view is
        // destroyed is dropped here.
        if (view == null) return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // A detached fragment has no context, and the coroutine then ends without navigating.
            val context = context ?: return@launch
            val filePath = file.absolutePath
            val decodeResult = decodeScaledImage(
                filePath, getTargetSize(document.id)
            )
            // Navigation must run on the main thread, so both the error and success branches
            // switch back from IO.
            if (decodeResult !is DecodeResult.Success) {
                withContext(Dispatchers.Main) {
                    navigator.navigateTo(
                        BaseErrorFragment.createNavigation(
                            VerificationError.OTHER.mapErrorScreenInput(requireContext())
                        )
                    )
                }
                return@launch
            }
            val scaledImagePath = context.createImagePath()
            // Quality 100 keeps the JPEG re-encode as close to the decoded bitmap as the format
            // allows.
            FileOutputStream(scaledImagePath).use {
                decodeResult.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            withContext(Dispatchers.Main) {
                // Passes the original file path and the scaled copy as separate paths, unlike
                // onPhotoTaken, which passes the scaled path twice.
                navigator.navigateTo(
                    DocumentPreviewFragment.newInstance(
                        DocPageStep(docPage, group, filePath, scaledImagePath), true
                    )
                )
            }
        }
    }

    override fun onCaptureError(exc: ImageCaptureException) {
        if (view == null) return
        // The button is touched on the main thread because capture callbacks may arrive on another
        // thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Re-enables the button that onCaptureClick disabled, then falls back to launchCamera.
            binding.ivActionCaptureImage.isEnabled = true
        }
        launchCamera()
    }

    /**
     * A camera binding failure takes the same fallback as a capture error.
     */
    override fun onBindingError(exc: Exception) {
        launchCamera()
    }

    private fun onItemPicked(uri: Uri?) {
        if (uri == null) return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Copies the picked content into the cache first; if the copy yields null, the pick is
            // silently ignored.
            val file = copyContentToCache(uri) ?: return@launch
            val context = context ?: return@launch
            // toPreviewImage renders a preview for PDFs. When showErrorIfFailure returns true, the
            // coroutine stops.
            val previewResult =
                context.toPreviewImage(file, getTargetSize(document.id))
            if (showErrorIfFailure(previewResult)) return@launch
            // A PDF continues with its rendered preview image; any other file continues with the
            // cached copy itself.
            val previewPath = if (previewResult is PdfResult.Success) previewResult.imagePath else file.path
            val decodeResult = decodeScaledImage(previewPath, getTargetSize(document.id))
            if (showErrorIfFailure(decodeResult)) return@launch
            val scaledImagePath = context.createImagePath()
            // This cast throws ClassCastException unless decodeResult is a Success; it relies on
            // the check two lines above.
            decodeResult as DecodeResult.Success
            FileOutputStream(scaledImagePath).use {
                decodeResult.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            withContext(Dispatchers.Main) {
                navigator.navigateTo(
                    DocumentPreviewFragment.newInstance(
                        DocPageStep(docPage, group, previewPath, scaledImagePath)
                    )
                )
            }
        }
    }

    private fun onPhotoTaken(success: Boolean) {
        // The bitmap is read from createImagePath("temp") rather than from photoUri, which only
        // gates the step. A cancelled capture (success false) does nothing.
        if (success && this::photoUri.isInitialized) {
            // Activity-result callbacks run on the main thread, so the decode and JPEG write below
            // also happen there.
            val context = context ?: return
            val imagePath = context.createImagePath("temp")
            val result = decodeScaledImage(imagePath, getTargetSize(document.id))
            if (result is DecodeResult.Success) {
                val scaledImagePath = context.createImagePath()
                FileOutputStream(scaledImagePath).use { result.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                // Only this path logs a MediaObtainedEvent, tagged with the native camera input
                // source and the page's analytics data.
                track(
                    DocumentUploadEvent(
                        MediaObtainedEvent(InputSource.NATIVE_CAMERA.id),
                        pageData = docPage.toDocPageAnalyticsData()
                    )
                )
                navigator.navigateTo(
                    DocumentPreviewFragment.newInstance(
                        DocPageStep(docPage, group, scaledImagePath, scaledImagePath)
                    )
                )
            } else {
                // A failed decode of the temp image leads to the generic OTHER error screen.
                navigator.navigateTo(
                    BaseErrorFragment.createNavigation(
                        VerificationError.OTHER.mapErrorScreenInput(requireContext())
                    )
                )
            }
        }
    }

    private fun bindClickListeners() {
        binding.ivActionCaptureImage.setOnClickListener {
            onCaptureClick(it)
        }
    }

    private fun onCaptureClick(view: View) {
        // Disabled so that repeated taps cannot start a second capture; onCaptureError is what
        // turns it back on.
        view.isEnabled = false
        track(UserActionEvent(ClickedEvent(), screenName, "capturePhotoButton"))
        takePhoto()
    }

    private fun setupGalleryButton() {
        // When the flow denies gallery uploads, the button is removed from layout entirely (gone);
        // otherwise it is shown with a debounced listener.
        if (verificationFlow.denyUploadsFromMobileGallery) {
            binding.ivActionOpenGallery.isGone = true
        } else {
            binding.ivActionOpenGallery.isVisible = true
            binding.ivActionOpenGallery.setOnDebouncedClickListener {
                track(UserActionEvent(ClickedEvent(), screenName, "pickFromGalleryButton"))
                launchImagePicker()
            }
        }
    }

    private fun setupDescription() {
        // For driving licences, national IDs and custom docs with a subtype, a side label is
        // appended. Example: a NationalId front page gives "label: front label\n". A Brazilian
        // driving licence gets "label: \n" with an empty side. Every other type gets just the
        // label.
        val titleText = when (document) {
            is DrivingLicense, is NationalId, is CustomDoc -> {
                val descriptionRes = if (document.hasSubtype && !document.isBrazilianDrivingLicense()) {
                    if (docPage.isFrontSide) R.string.metamap_label_front_side else R.string.metamap_label_back_side
                } else null
                "${DocumentUiMapper.label(requireContext(), document)}: ${descriptionRes?.let { getString(it) }.orEmpty()}\n"
            }

            else -> DocumentUiMapper.label(requireContext(), document)
        }
        // A blank or null region shows only the country name. Otherwise the text is "country,
        // region", and the !! then requires a non-null country.
        val countryText = if (document.region.isNullOrBlank()) {
            document.country?.name
        } else {
            "${document.country!!.name}, ${document.region}"
        }
        // Because titleText may already end in a newline, the result can be label line, blank
        // line, country line. A null country leaves the last line empty.
        binding.tvInfoTakeDoc.text = "$titleText\n${countryText.orEmpty()}"
    }

    private fun setUpOverlay() {
        // Brazilian driving licences use their own overlay view with a fixed drawable; the
        // standard overlay is hidden but keeps its space.
        if (document.isBrazilianDrivingLicense()) {
            binding.dcoOverlay.isInvisible = true
            binding.dcoOverlayBrazilianDL.isVisible = true
            binding.dcoOverlayBrazilianDL.documentPreviewImage = (
                AppCompatResources.getDrawable(requireContext(), R.drawable.metamap_ic_dl_br_camera)
            )
        } else {
            binding.dcoOverlayBrazilianDL.isInvisible = true
            binding.dcoOverlay.isVisible = true
            // Picks the guide image by document type and page side. Any type not listed throws
            // IllegalArgumentException while the view is being set up.
            val imageRes = when (document) {
                is DrivingLicense, is NationalId, is CustomDoc -> {
                    if (docPage.isFrontSide) R.drawable.metamap_ic_dl_camera else R.drawable.metamap_ic_dl_camera_back
                }

                is Passport -> R.drawable.metamap_ic_passport_camera
                is ProofOfResidency -> R.drawable.metamap_ic_por_camera
                else -> throw IllegalArgumentException("Unhandled document")
            }
            binding.dcoOverlay.documentPreviewImage =
                AppCompatResources.getDrawable(requireContext(), imageRes)
            // Clears the guide image after 3000 ms. Because it is scoped to viewLifecycleOwner,
            // the delay is cancelled if the view is destroyed first. The Brazilian overlay is
            // never cleared.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(3000)
                binding.dcoOverlay.documentPreviewImage = null
            }
        }
    }

    /**
     * Runs once from onViewCreated, after the base class has handled the view.
     */
    private fun setupViews() {
        bindClickListeners()
        setupDescription()
        setUpOverlay()
        setupGalleryButton()
    }

    /**
     * A permission request is handled by showing the denial info screen for that permission, not
     * by a system prompt.
     */
    override fun requestPermission(permission: String) {
        navigator.navigateTo(PermissionDenialInfoFragment.createNavigation(permission))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    companion object {
        private const val ARG_DOC_PAGE = "ARG_DOC_PAGE"
        private const val ARG_DOC_GROUP = "ARG_DOC_GROUP"
        /**
         * Builds the navigation action whose bundle supplies the docPage and group that the lazy
         * properties read.
         */
        fun createDestination(docPage: DocPage<*>, group: Int) =
            NavigationAction(
                R.id.toDocumentCamera,
                Bundle().apply {
                    putParcelable(ARG_DOC_PAGE, docPage)
                    putInt(ARG_DOC_GROUP, group)
                }
            )
    }
}
