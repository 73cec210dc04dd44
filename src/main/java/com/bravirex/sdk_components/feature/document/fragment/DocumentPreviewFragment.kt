package com.bravirex.sdk_components.feature.document.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import app.common.isBrazilianDrivingLicense
import app.common.isBrazilianNationalId
import app.media.AppFileManager
import app.media.AppUtils
import app.media.loadImage
import app.ui.binding.DocumentRetryBinding
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import analytics.log as logEvent
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.setOnDebouncedClickListener
import verification.navigation.NavigationAction

internal class DocumentPreviewFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_document_preview) {

    companion object {
        const val ARG_DOC_PAGE_STEP = "ARG_DOC_PAGE"
        private const val ARG_SHOW_FRAMES = "ARG_SHOW_FRAMES"

        fun newInstance(
            docPageStep: DocPageStep<*>,
            showFrames: Boolean = false
        ): NavigationAction {
            val bundle = Bundle().apply {
                putParcelable(ARG_DOC_PAGE_STEP, docPageStep)
                putBoolean(ARG_SHOW_FRAMES, showFrames)
            }
            return NavigationAction(
                destinationId = R.id.toDocumentPreview,
                args = bundle
            )
        }
    }

    override val screenName = "documentPreview"
    /**
     * Throws if the arguments lack the step. newInstance always puts it.
     */
    private val docPageStep by lazy {
        requireArguments().getParcelable<DocPageStep<*>>(ARG_DOC_PAGE_STEP)!!
    }

    private val showFrames by lazy { requireArguments().getBoolean(ARG_SHOW_FRAMES) }

    private val binding by ViewBindingDelegate { DocumentRetryBinding.bind(it.requireView()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A Brazilian driving licence uses its own overlay in place of the generic frame.
        if (docPageStep.docPage.document.isBrazilianDrivingLicense()) {
            binding.dcoOverlayBrazilianDL.visibility = View.VISIBLE
            binding.dcoOverlay.visibility = View.INVISIBLE
        }

        bindDocumentImage()

        setupClickListeners()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so it only handles back while this screen is active.
        // Back discards the captured file just like a retake.
        requireActivity().onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    AppFileManager.removeFile(docPageStep.filePath)
                    navigator.navigateBack()
                }
            })
    }

    private fun bindDocumentImage() {
        // Without frames, the generic overlay is hidden and the image is fitted whole with a 20dp
        // gap (converted to pixels) above the title.
        if (!showFrames) {
            binding.dcoOverlay.visibility = View.INVISIBLE
            // Without frames, the image is pinned directly above the title
            ConstraintSet().apply {
                // The current layout is cloned first so that applying the set only changes the
                // ivMain bottom constraint.
                clone(binding.rootView)
                connect(
                    R.id.ivMain, ConstraintSet.BOTTOM,
                    R.id.tvTitle, ConstraintSet.TOP,
                    AppUtils.dpToPx(requireContext(), 20f)
                )
                applyTo(binding.rootView)
            }
            binding.ivMain.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        binding.ivMain.loadImage(docPageStep.filePath)
    }

    private fun setupClickListeners() {
        binding.ivUploadCTA.setOnDebouncedClickListener {
            logEvent(UserActionEvent(ClickedEvent(), screenName, "primaryButton"))
            val page = docPageStep.docPage
            // Only a required Brazilian national ID goes through CPF entry. Skippable pages and
            // all other documents go straight to upload.
            val nextNavAction = if (page.isSkippable ||
                !page.document.isBrazilianNationalId()
            ) {
                DocumentUploadFragment.create(docPageStep, showFrames)
            } else {
                CpfEntryFragment.navigateToCpfEntry(docPageStep, showFrames)
            }
            navigator.navigateTo(nextNavAction)
        }

        binding.ivRetryCTA.setOnDebouncedClickListener {
            logEvent(UserActionEvent(ClickedEvent(), screenName, "retakeButton"))
            // The file is deleted before going back so the retake does not leave the discarded
            // capture on disk.
            AppFileManager.removeFile(docPageStep.filePath)
            navigator.navigateBack()
        }
    }

}
