/*
 * Shows the hint screen for a proof-of-residence page and lets the user either open the camera or
 * attach an image or PDF, then moves on to a preview. `newInstance` packs the page and group into
 * a Bundle, and the fragment reads them back lazily. An attached file goes through these steps on
 * the IO dispatcher: copy to cache, build a preview, decode to the target size, write as a JPEG,
 * then navigate on the main thread. The validity label adds a date three months back, shown in
 * bold.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import com.bravirex.metamap_sdk.R
import app.ui.binding.ValidityHintBinding
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency
import com.bravirex.sdk_components.core.utils.view_binding.viewBinding
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import app.verification3.DocumentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import verification.navigation.NavigationAction
import analytics.log as logEvent
import app.media.DecodeResult
import app.media.MultiMimeTypeContract
import app.media.ImagePickerHost
import app.media.PdfResult
import app.media.copyContentToCache
import app.media.createImagePath
import app.media.getTargetSize
import app.media.launchImagePicker
import app.media.loadImageResource
import app.media.decodeScaledImage
import app.media.setOnDebouncedClickListener
import app.media.toPreviewImage
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class ProofOfResidenceHintFragment : BaseVerificationFragment(R.layout.metamap_fragment_por_hint), ImagePickerHost {
    override val screenName = "proofOfResidencyHint"

    private val binding by viewBinding(ValidityHintBinding::bind)

    private val docPage: DocPage<ProofOfResidency> by lazy {
        // Throws if the argument is missing, so the fragment must be opened through `newInstance`.
        requireArguments().getParcelable<DocPage<ProofOfResidency>>(ARG_DOC_PAGE)!!
    }

    /**
     * `getInt` yields 0 when the key is absent.
     */
    private val group: Int by lazy { requireArguments().getInt(ARG_DOCUMENT_GROUP) }

    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the fragment is started. A null uri, as when the picker is dismissed, ends the
     * callback silently.
     */
    private val itemPickResultLauncher =
        registerForActivityResult(MultiMimeTypeContract().apply { mimeTypes = arrayOf("image/*", "application/pdf") }) { uri ->
            uri ?: return@registerForActivityResult
            // Tied to the view lifecycle, so this work is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val file = copyContentToCache(uri)
                    ?: return@launch
                val previewResult = requireContext().toPreviewImage(file, getTargetSize(docPage.document.id))
                // When `showErrorIfFailure` reports a failure, nothing further runs.
                if (showErrorIfFailure(previewResult)) return@launch
                // A PDF result supplies a rendered image path. Any other result keeps the cached
                // file's own path.
                val previewPath = if (previewResult is PdfResult.Success) {
                    previewResult.imagePath
                } else file.path

                // The preview is decoded again, at the size chosen for this document id.
                val decoded = decodeScaledImage(previewPath, getTargetSize(docPage.document.id))
                if (showErrorIfFailure(decoded)) return@launch
                val scaledImagePath = requireContext().createImagePath()
                // Writes the bitmap at full JPEG quality to a new path. The cast relies on a
                // non-failure decode result being `DecodeResult.Success`.
                FileOutputStream(scaledImagePath).use { (decoded as DecodeResult.Success).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                // The step carries both the preview path and the scaled JPEG path to the preview
                // screen.
                val pageStep = DocPageStep(docPage, group, previewPath, scaledImagePath)
                // Navigation must run on the main thread.
                withContext(Dispatchers.Main) {
                    navigator.navigateTo(DocumentPreviewFragment.newInstance(pageStep))
                }
            }
        }

    /**
     * Hands the launcher to `ImagePickerHost`, so that `launchImagePicker` can start it.
     */
    override fun getImagePickerLauncher(): ActivityResultLauncher<String> = itemPickResultLauncher

    private fun setupSecondaryButton() = with(binding.secondaryButton) {
        // When the flow denies gallery uploads, the attach option is removed entirely.
        if (verificationFlow.denyUploadsFromMobileGallery) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setOnDebouncedClickListener {
                logEvent(UserActionEvent(ClickedEvent(), screenName, "pickFromGalleryButton"))
                this@ProofOfResidenceHintFragment.launchImagePicker()
            }
        }
    }

    // Date three months before today
    private fun formatValidityDate(): String {
        val dateFormat = SimpleDateFormat("d MMM, yyyy", Locale.getDefault())
        val calendar = Calendar.getInstance().apply {
            // `Calendar` clamps the day, so a day past the end of the target month becomes that
            // month's last day.
            add(Calendar.MONTH, -3)
        }

        return dateFormat.format(calendar.time)
    }

    private fun setupValidityLabel() {
        val validityText = getString(R.string.metamap_label_por_document_validity)
        val date = formatValidityDate()
        val spannable = SpannableString("$validityText $date")
        // The span starts at the index of the separating space and runs to the end. With a
        // 10-character label, characters from index 10 onward, the space and the date, are bold.
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            validityText.length,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        binding.validityText.text = spannable
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val data = docPage.document
        // Both `porType` and `country` must be set, or these `!!` calls throw.
        binding.titleText.text = requireContext().getString(data.porType!!.titleRes)
        binding.subtitleText.text = buildString {
            append(data.country!!.name)
            if (!data.region.isNullOrBlank()) append(", ${data.region}")
        }

        binding.mainIcon.loadImageResource(R.drawable.metamap_ic_proof_noborder)

        // Document types other than these two get an empty second hint.
        binding.secondHintText.text = when (data.porType) {
            DocumentType.UTILITY_BILL -> getString(R.string.metamap_select_por_second_hint_utility_bill)
            DocumentType.BANK_STATEMENT -> getString(R.string.metamap_select_por_second_hint_bank_statement)
            else -> ""
        }

        setupValidityLabel()

        binding.primaryButton.setText(requireContext().getString(R.string.metamap_label_take_photo))
        binding.primaryButton.setOnDebouncedClickListener {
            logEvent(UserActionEvent(ClickedEvent(), screenName, "primaryButton"))
            navigator.navigateTo(DocumentCameraFragment.createDestination(docPage, group))
        }

        setupSecondaryButton()
        // The text is set even when `setupSecondaryButton` has hidden the button.
        binding.secondaryButton.text = requireContext().getString(R.string.metamap_label_attach_file)
    }

    companion object {
        private const val ARG_DOC_PAGE = "ARG_DOC_PAGE"
        private const val ARG_DOCUMENT_GROUP = "ARG_DOCUMENT_GROUP"

        /**
         * The Bundle keys must match the ones read by the lazy properties above.
         */
        fun newInstance(docPage: DocPage<ProofOfResidency>, group: Int) = NavigationAction(
            R.id.toProofOfResidencyHint,
            Bundle().apply {
                putParcelable(ARG_DOC_PAGE, docPage)
                putInt(ARG_DOCUMENT_GROUP, group)
            },
        )
    }
}
