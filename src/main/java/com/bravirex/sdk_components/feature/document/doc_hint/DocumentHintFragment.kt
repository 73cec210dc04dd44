/*
 * Shows a hint screen for one document page and lets the user continue by camera capture, by
 * picking a file, or by skipping. The page, group and skippable flag are read lazily from the
 * argument bundle that create builds; create sends proof-of-residency pages to another screen
 * instead. A picked file is copied to cache on the IO dispatcher, turned into a preview image,
 * scaled and written as a JPEG. PickedUriPreviewTask then runs on the main thread and opens the
 * preview screen. Skipping goes through DocSkipViewModel, whose state flow drives the buttons:
 * Idle shows the capture UI, Loading hides it behind a progress bar, Skipped advances and Failed
 * shows a toast and resets.
 */
package com.bravirex.sdk_components.feature.document.doc_hint

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.target.Target
import com.bravirex.metamap_sdk.R
import com.bravirex.metamap_sdk.databinding.MetamapFragmentDocumentHintBinding
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBindingDelegate
import com.bravirex.sdk_components.feature.document.fragment.DocumentCameraFragment
import com.bravirex.sdk_components.feature.document.fragment.DocumentPreviewFragment
import com.bravirex.sdk_components.feature.document.fragment.SelectPorTypeFragment
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.widget.MetamapIconButton
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.analytics.events.MediaObtainedEvent
import app.analytics.events.StartedEvent
import app.common.isBrazilianDrivingLicense
import app.rallatro.DocumentUiMapper
import app.media.DecodeResult
import app.media.ImagePickerHost
import app.media.MultiMimeTypeContract
import app.media.PdfResult
import app.media.copyContentToCache
import app.media.createImagePath
import app.media.decodeScaledImage
import app.media.getTargetSize
import app.media.launchImagePicker
import app.media.loadImageResource
import app.media.setOnDebouncedClickListener
import app.media.toPreviewImage
import app.verification3.InputSource
import analytics.log as track
import docupload.analytics.DocumentUploadEvent
import doc.hint.DocSkipViewModel
import docupload.analytics.toDocPageAnalyticsData
import verification.navigation.NavigationAction
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

internal class DocumentHintFragment : BaseVerificationFragment(R.layout.metamap_fragment_document_hint),
    ImagePickerHost {
    override val screenName: String = SCREEN_NAME

    /**
     * Needs ARG_DOC_PAGE in the arguments, and the non-null assertion throws on first access if it
     * is missing; create always puts it.
     */
    private val docPage: DocPage<*> by lazy { requireArguments().getParcelable(ARG_DOC_PAGE)!! }

    /**
     * Bundle.getInt gives 0 when the key is absent.
     */
    private val documentGroup: Int by lazy { requireArguments().getInt(ARG_DOCUMENT_GROUP) }

    /**
     * Defaults to false when the key is absent, which matches the default of create.
     */
    private val skippable: Boolean by lazy { requireArguments().getBoolean(ARG_SKIPPABLE) }

    private val binding: MetamapFragmentDocumentHintBinding by FragmentViewBindingDelegate { fragment: Fragment ->
        MetamapFragmentDocumentHintBinding.bind(fragment.requireView())
    }

    private val viewModel: DocSkipViewModel by viewModel()

    override fun configureToolbar(toolbar: MetamapToolbar): Unit = with(toolbar) {
        super.configureToolbar(toolbar)
        // The back arrow shows only on the front side, which matches the back-press handler: only
        // the front side delegates to the normal back behaviour.
        this.setBackImageVisible(docPage.isFrontSide)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null saved state means this is the first creation, so the started event is logged once
        // and not again after a configuration change or a restore.
        if (savedInstanceState == null) {
            track(DocumentUploadEvent(StartedEvent(), documentGroup))
        }
        val document = docPage.document
        // Single-file custom documents accept only PDFs, while every other page accepts images or
        // PDFs. The same contract object is registered with the launcher, so setting mimeTypes
        // here applies to the picker when it is launched later.
        if (document is CustomDoc && document.isSingleFile) {
            pickContent.mimeTypes = arrayOf("application/pdf")
        } else {
            pickContent.mimeTypes = arrayOf("image/*", "application/pdf")
        }
    }

    /**
     * Kept in a field so onCreate can change its mimeTypes after registration.
     */
    private val pickContent = MultiMimeTypeContract()
    /**
     * Registered while the fragment is constructed, because the Activity Result API requires
     * registration before the fragment is created.
     */
    private val pickItemLauncher = registerForActivityResult(pickContent) { uri ->
        onPickedUri(uri)
    }

    /**
     * Exposes the registered launcher through ImagePickerHost; the gallery button calls
     * launchImagePicker on this fragment.
     */
    override fun getImagePickerLauncher(): ActivityResultLauncher<String> = pickItemLauncher

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        observeState()
    }

    private fun onPickedUri(uri: Uri?) {
        // A null Uri comes back when the user closes the picker without choosing anything.
        if (uri == null) return

        // Copying and decoding run on IO inside the view's lifecycle scope, so the work is
        // cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // If the copy fails, the pipeline ends without any message.
            val file = copyContentToCache(uri) ?: return@launch
            val pathToFile = file.path
            val targetSize = getTargetSize(docPage.document.id)
            val result = requireContext().toPreviewImage(file, targetSize)
            // When showErrorIfFailure returns true, the pipeline stops here and later steps never
            // see a failed result.
            if (showErrorIfFailure(result)) return@launch

            // For a PDF that renders successfully, the preview is the rendered image; otherwise
            // the copied file is its own preview. For example, a picked JPEG gives previewPath ==
            // pathToFile.
            val previewPath = if (result is PdfResult.Success) result.imagePath else pathToFile
            val decodedImage = decodeScaledImage(previewPath, minDimension = targetSize)

            // After this check the decode result is known to be a success, so the cast below
            // cannot fail.
            if (showErrorIfFailure(decodedImage)) return@launch

            val scaledImageFilePath = requireContext().createImagePath()

            // The scaled bitmap is written as a JPEG at quality 100 to a new path, and that path
            // becomes the uploaded file for image pages.
            FileOutputStream(scaledImageFilePath).use {
                (decodedImage as DecodeResult.Success).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }

            // The task shows toasts and navigates, so it is switched back to the main thread.
            withContext(Dispatchers.Main) {
                PickedUriPreviewTask(previewPath, scaledImageFilePath, file, pathToFile).execute()
            }
        }
    }

    private fun setupClickListeners() {
        binding.btnActionPrimary.setOnDebouncedClickListener {
            track(UserActionEvent(ClickedEvent(), screenName, "capturePhotoButton"))
            navigator.navigateTo(DocumentCameraFragment.createDestination(docPage, documentGroup))
        }

        // Custom documents skip at once with no confirmation, while other types ask first in a
        // dialog.
        binding.utvSkip.setOnDebouncedClickListener {
            val document = docPage.document
            if (document is CustomDoc) {
                viewModel.skip(document.id, documentGroup)
            } else {
                showSkipDialog()
            }
        }

        // The callback is tied to the view lifecycle owner, so it is removed with the view. On the
        // back side, pressing back opens the exit screen instead of returning to the front side.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (docPage.isFrontSide) {
                        backCallback.handleOnBackPressed()
                    } else {
                        navigator.navigateTo(ExitFragment.createNavigation())
                    }
                }
            }
        )
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emitted state re-renders the screen, so returning to Idle rebuilds the capture
            // UI from scratch.
            viewModel.state.collect {
                when (it) {
                    is DocSkipViewModel.DocSkipState.Idle -> showCaptureUi()
                    is DocSkipViewModel.DocSkipState.Skipped -> navigator.navigateToNextStep()
                    is DocSkipViewModel.DocSkipState.Loading -> updateButtons()
                    is DocSkipViewModel.DocSkipState.Failed -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.metamap_label_something_went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                        // Reset is called after the toast so the failure is shown once and the
                        // screen can leave the Failed state.
                        viewModel.reset()
                    }
                }
            }
        }
    }

    /**
     * While loading, each control becomes INVISIBLE if Idle would show it and GONE if Idle would
     * hide it, so the layout keeps the same shape under the progress bar. For example, the primary
     * button is GONE for a single-file custom document, because prepareUIForCustomDoc hides it
     * there.
     */
    private fun updateButtons() {
        val document = docPage.document
        binding.btnActionPrimary.visibility =
            if (document is CustomDoc && document.isSingleFile) View.GONE else View.INVISIBLE
        binding.btnActionSecondary.visibility =
            if (verificationFlow.denyUploadsFromMobileGallery) View.GONE else View.INVISIBLE
        binding.utvSkip.visibility = if (skippable) View.INVISIBLE else View.GONE
        binding.pbProgressUpload.isVisible = true
    }

    /**
     * The primary button is made visible here, but prepareUIForCustomDoc can hide it again later
     * in this method for single-file custom documents.
     */
    private fun showCaptureUi() {
        binding.btnActionPrimary.isVisible = true
        binding.pbProgressUpload.isGone = true
        binding.btnActionPrimary.text = requireContext().getString(R.string.metamap_label_take_photo)
        if (verificationFlow.denyUploadsFromMobileGallery) {
            binding.btnActionSecondary.isGone = true
        } else {
            binding.btnActionSecondary.isVisible = true
            binding.btnActionSecondary.setOnDebouncedClickListener {
                track(UserActionEvent(ClickedEvent(), screenName, "pickFromGalleryButton"))
                this@DocumentHintFragment.launchImagePicker()
            }
        }
        val document = docPage.document
        val documentCountry = document.country
        val documentRegion = document.region
        // With no country the text is empty. With country "X" and a blank region it is "X", and
        // with region "Y" it is "X, Y".
        val countryDocument = when {
            documentCountry == null -> ""
            documentRegion.isNullOrBlank() -> "${documentCountry.name}"
            else -> "${documentCountry.name}, $documentRegion"
        }
        binding.tvTitleCountryDocumentHint.text = countryDocument
        binding.tvTitleDocumentHint.text = DocumentUiMapper.label(requireContext(), document)

        if (document is CustomDoc && !document.description.isNullOrEmpty()) {
            binding.tvDescDocumentHint.isVisible = true
            binding.tvDescDocumentHint.text = document.description
        }
        // The front or back label is set only for documents with a subtype, and never for a
        // Brazilian driving licence, which shows a single image for both sides.
        if (document.hasSubtype && !document.isBrazilianDrivingLicense()) {
            val label = if (docPage.isFrontSide) R.string.metamap_label_front_side else
                R.string.metamap_label_back_side
            binding.tvDocSide.text = requireContext().getString(label)
        }
        // Proof of residency never reaches this point because create routes it elsewhere. Any type
        // not listed here throws.
        when (document) {
            is DrivingLicense -> prepareUIForDrivingLicense()
            is NationalId -> prepareUIForNationalId()
            is Passport -> prepareUIForPassport()
            is CustomDoc -> prepareUIForCustomDoc(document)
            else -> throw IllegalArgumentException("Document type not found")
        }
        binding.utvSkip.isVisible = skippable
    }

    private fun prepareUIForDrivingLicense() {
        with(binding) {
            btnActionSecondary.text = requireContext().getString(R.string.metamap_label_gallery)
            btnActionSecondary.setIconResource(R.drawable.metamap_ic_gallery)
            // A Brazilian licence uses one fixed image whatever the side.
            if (docPage.document.isBrazilianDrivingLicense()) {
                ivDocumentImage.setImageResource(R.drawable.metamap_ic_br_driving_licence)
            } else {
                // The front side of other driving licences reuses the national ID front image.
                ivDocumentImage.loadImageResource(
                    if (docPage.isFrontSide) {
                        R.drawable.metamap_ic_national_id_front
                    } else {
                        R.drawable.metamap_ic_driving_license_back
                    }
                )
            }
        }
    }

    private fun prepareUIForNationalId() {
        with(binding) {
            btnActionSecondary.setIconResource(R.drawable.metamap_ic_gallery)
            btnActionSecondary.text = requireContext().getString(R.string.metamap_label_gallery)
            ivDocumentImage.loadImageResource(
                if (docPage.isFrontSide) R.drawable.metamap_ic_national_id_front
                else R.drawable.metamap_ic_national_id_back
            )
        }
    }

    private fun prepareUIForPassport() {
        with(binding) {
            btnActionSecondary.text = requireContext().getString(R.string.metamap_label_attach_file)
            btnActionSecondary.setIconResource(R.drawable.metamap_ic_attachfileicon)
            ivDocumentImage.loadImageResource(R.drawable.metamap_ic_passport)
        }
    }

    private fun prepareUIForCustomDoc(document: CustomDoc) {
        with(binding) {
            if (document.isSingleFile) {
                btnActionPrimary.isGone = true
            }
            btnActionSecondary.text = requireContext().getString(R.string.metamap_label_gallery)
            btnActionSecondary.setIconResource(R.drawable.metamap_ic_gallery)
            pbProgressPhoto.isVisible = true
            // Index 0 is the front image and index 1 is the back image, so a back-side page needs
            // at least two URLs or the lookup throws.
            ivDocumentImage.load(
                if (docPage.isFrontSide) document.imageUrls[0] else document.imageUrls[1]
            ) {
                // With a custom target, the image is set only in onSuccess. The photo progress bar
                // is hidden only there, so it stays visible while loading and after an error.
                target(object : Target {
                    override fun onStart(placeholder: Drawable?) {}

                    override fun onSuccess(result: Drawable) {
                        ivDocumentImage.setImageDrawable(result)
                        this@DocumentHintFragment.binding.pbProgressPhoto.isInvisible = true
                    }

                    override fun onError(error: Drawable?) {}
                })
            }
        }
    }

    /**
     * Inflates a custom layout, hides its title and makes the window background transparent so the
     * layout's own background shows. The close icon only dismisses the dialog, and the submit
     * button starts the skip.
     */
    private fun showSkipDialog() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        val dialogView = layoutInflater.inflate(R.layout.metamap_alert_dialog, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()

        dialogView.findViewById<TextView>(R.id.tvTextTitle).isGone = true
        dialogView.findViewById<TextView>(R.id.tvTextDescription).text =
            getString(R.string.metamap_skip_back_alert_description)

        dialogView.findViewById<MetamapIconButton>(R.id.btnSkipSubmit).apply {
            text = getString(R.string.metamap_skip_back_alert_button_text)
            isEnabled = true
        }
        dialogView.findViewById<MetamapIconButton>(R.id.btnSkipSubmit)
            .setOnClickListener { onSkipConfirmed(alertDialog, it) }

        dialogView.findViewById<ImageView>(R.id.ivClose).setOnClickListener { onSkipDismissed(alertDialog) }

        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }

    private fun onSkipConfirmed(alertDialog: AlertDialog, view: View) {
        // The dialog is closed before the skip starts. The outcome arrives later through the state
        // flow in observeState.
        alertDialog.cancel()
        viewModel.skip(docPage.document.id, documentGroup)
    }

    private fun onSkipDismissed(alertDialog: AlertDialog) {
        alertDialog.cancel()
    }

    /**
     * Runs on the main thread with the paths produced in onPickedUri, and chooses which file the
     * preview step gets as the original.
     */
    private inner class PickedUriPreviewTask(
        private val previewPath: String,
        private val scaledImageFilePath: String,
        private val file: File,
        private val pathToFile: String,
    ) {
        fun execute() {
            val document = docPage.document
            // Single-file custom documents must be PDFs. Any other file extension shows an error
            // toast and leaves the user on this screen.
            if (document is CustomDoc && document.isSingleFile) {
                if (file.extension != "pdf") {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.metamap_error_message_wrong_multi_custom_doc_file_format),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // A single-file custom document sends the copied PDF as the original file,
                    // while other pages send the scaled JPEG. Both use the same preview path.
                    trackGalleryUpload()
                    // Custom doc gets original pdf file
                    navigator.navigateTo(
                        DocumentPreviewFragment.newInstance(
                            docPageStep = DocPageStep(
                                docPage = docPage,
                                documentGroup = documentGroup,
                                filePath = previewPath,
                                originalFilePath = pathToFile
                            )
                        )
                    )
                }
            } else {
                // Gallery uploads are logged only once a picked file has been accepted and the
                // preview screen is about to open.
                trackGalleryUpload()
                navigator.navigateTo(
                    DocumentPreviewFragment.newInstance(
                        docPageStep = DocPageStep(
                            docPage = docPage,
                            documentGroup = documentGroup,
                            filePath = previewPath,
                            originalFilePath = scaledImageFilePath
                        )
                    )
                )
            }
        }
    }

    companion object {
        private const val SCREEN_NAME = "documentHint"
        private const val ARG_DOC_PAGE = "ARG_DOC_PAGE"
        private const val ARG_DOCUMENT_GROUP = "ARG_DOCUMENT_GROUP"
        private const val ARG_SKIPPABLE = "ARG_SKIPPABLE"

        /**
         * Builds the navigation for a document page. The unchecked cast is guarded by the type
         * check on docPage.document. Every other document type gets a bundle with the three keys
         * that the lazy properties read back.
         */
        fun <T : Document> create(
            docPage: DocPage<T>,
            documentGroup: Int,
            skippable: Boolean = false,
        ): NavigationAction = when (docPage.document) {
            is ProofOfResidency -> {
                SelectPorTypeFragment.toNavigation(docPage as DocPage<ProofOfResidency>, documentGroup)
            }

            else -> NavigationAction(
                R.id.toDocumentHint,
                Bundle().apply {
                    putParcelable(ARG_DOC_PAGE, docPage)
                    putInt(ARG_DOCUMENT_GROUP, documentGroup)
                    putBoolean(ARG_SKIPPABLE, skippable)
                }
            )
        }
    }

    /**
     * Logs that media was obtained from the gallery, with analytics data built from the current
     * page.
     */
    private fun trackGalleryUpload() {
        track(
            DocumentUploadEvent(
                MediaObtainedEvent(InputSource.GALLERY.id),
                pageData = docPage.toDocPageAnalyticsData()
            )
        )
    }
}
