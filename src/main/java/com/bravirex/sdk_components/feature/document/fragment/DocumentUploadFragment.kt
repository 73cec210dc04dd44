/*
 * Shows a captured document page while it uploads, then routes the verification flow based on the
 * upload result. The arguments packed by create are read lazily from the fragment bundle. onCreate
 * starts the submit once, and onViewCreated lays out the preview, starts collecting the upload
 * view model's state and installs a back handler. Loading is ignored. Error builds an error
 * screen, logs the failure and bumps a per-page retry count kept in the shared verificationFlow.
 * Success logs the upload, moves to the next page's hint or the next step, and deletes the local
 * image file.
 */
package com.bravirex.sdk_components.feature.document.fragment

import analytics.EventLogger
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.feature.document.doc_hint.DocumentHintFragment
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import databinding.MetamapFragmentDocumentUploadBinding
import app.common.isBrazilianDrivingLicense
import app.verification3.VerificationError
import errorscreen.buildErrorScreenInputData
import docupload.analytics.DocumentUploadEvent
import docupload.analytics.toDocPageAnalyticsData
import verification.navigation.NavigationAction
import org.koin.androidx.viewmodel.ext.android.getViewModel
import doc.hint.DocSkipViewModel
import app.analytics.events.FailedEvent
import app.analytics.events.UploadedEvent
import document.viewmodel.DocUploadViewModel
import document.viewmodel.DocUploadViewModel.UploadState
import app.media.AppFileManager
import app.media.AppUtils.dpToPx
import app.media.loadImage

/**
 * A Fragment for uploading document images.
 */
internal class DocumentUploadFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_document_upload) {

    companion object {

        private const val ARG_DOC_PAGE_STEP =
            "ARG_DOC_PAGE_STEP"

        private const val ARG_SHOW_FRAMES =
            "ARG_SHOW_FRAMES"

        private const val ARG_RETRY_COUNT =
            "ARG_RETRY_COUNT"

        fun create(docPageStep: DocPageStep<*>, showFrames: Boolean): NavigationAction {
            return NavigationAction(
                R.id.toDocumentUpload,
                Bundle().apply {
                    putParcelable(ARG_DOC_PAGE_STEP, docPageStep)
                    putBoolean(ARG_SHOW_FRAMES, showFrames)
                }
            )
        }

    }

    override val screenName: String = "documentUpload"

    private val binding by FragmentViewBindingDelegate { fragment: Fragment ->
        MetamapFragmentDocumentUploadBinding.bind(fragment.requireView())
    }

    private val pageStep: DocPageStep<*> by lazy {
        // The step must have been put by create; if the argument is missing, the non-null
        // assertion throws on first access.
        requireArguments().getParcelable<DocPageStep<*>>(ARG_DOC_PAGE_STEP)!!
    }

    private val showFrames: Boolean by lazy {
        requireArguments().getBoolean(ARG_SHOW_FRAMES)
    }

    /**
     * Gives each page of each document in each group its own counter key, for example group 2,
     * document id "a", page 1 gives "2/a/1".
     */
    private val retryKey
        get() = "${pageStep.documentGroup}/${pageStep.docPage.document.id}/${pageStep.docPage.page}"

    /**
     * A getter rather than a stored value, so each read sees the latest count in the flow; a key
     * with no entry means no failures yet and reads 0.
     */
    private val retryCount
        get() = verificationFlow.documentRetries[retryKey] ?: 0

    /**
     * Both view models are resolved through Koin's getViewModel on first access and belong to this
     * fragment, so the same instances outlive a configuration change.
     */
    private val uploadViewModel: DocUploadViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    private val skipViewModel: DocSkipViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    /**
     * Configure the toolbar to not have a specific theme.
     *
     * @param toolbar The MetamapToolbar to configure.
     */
    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    /**
     * Logs the failed upload, increments the retry count and navigates to the error screen.
     *
     * @param destination The navigation destination in case of an error.
     * @param errorCode The error code.
     * @param message The error message (optional).
     */
    private fun showError(
        destination: NavigationAction,
        errorCode: String,
        message: String? = null
    ) {
        EventLogger.log(
            DocumentUploadEvent(
                uploadState = FailedEvent(
                    errorCode = errorCode,
                    errorMessage = message,
                    retryCount = retryCount
                ),
                group = pageStep.documentGroup,
                pageData = pageStep.docPage.toDocPageAnalyticsData()
            )
        )

        // The retry count lives in the flow, by page, so it persists across the upload screens of
        // the page's attempts. The first failure logs 0 and stores 1.
        verificationFlow.documentRetries[retryKey] = retryCount + 1
        // Resets the back stack before navigating to the error destination.
        navigator.resetBackStack()
        navigator.navigateTo(destination)

    }

    /**
     * Set up the views based on the configuration arguments.
     */
    private fun setUpViews() = binding.run {
        // isInvisible keeps the frame container's space in the layout. The image's bottom is
        // therefore re-anchored to the title's top with a 20 dp margin converted to pixels.
        // FIT_CENTER then shows the whole picture inside the view.
        if (!showFrames) {
            vgFrameContainer.isInvisible = true

            val context = requireContext()
            ConstraintSet()
                .apply {
                    // Cloning copies the container's current constraints, so applying the set
                    // changes only this one connection.
                    clone(binding.vgContentContainer)
                    connect(
                        R.id.ivDocumentUpload,
                        ConstraintSet.BOTTOM,
                        R.id.tvTitle,
                        ConstraintSet.TOP,
                        dpToPx(context, 20F)
                    )
                }
                .applyTo(binding.vgContentContainer)

            ivDocumentUpload.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // For a Brazilian driving license, the phone container is shown and frames are hidden even
        // when showFrames is true.
        if (pageStep.docPage.document.isBrazilianDrivingLicense()) {
            vgPhoneContainer.isVisible = true
            vgFrameContainer.isInvisible = true
        }

        // The preview is loaded from the same local path that is deleted after a successful
        // upload.
        ivDocumentUpload.loadImage(pageStep.filePath)
    }

    /**
     * Set up the back-pressed event handler.
     */
    private fun setUpBackHandler() {
        // Registered against viewLifecycleOwner, so the callback goes away with the view. Back
        // opens the exit screen instead of popping this upload screen mid-upload.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigator.navigateTo(
                        ExitFragment.createNavigation()
                    )
                }
            }
        )
    }

    /**
     * Set up observers to handle UI events and state changes.
     */
    private fun setUpObserver() {
        // launchWhenStarted suspends collection while the view is below STARTED, so navigation
        // only runs while the screen is visible. The coroutine is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            uploadViewModel.state.collect { uploadState ->
                when (uploadState) {
                    is UploadState.Loading -> Unit
                    is UploadState.Error -> {
                        val errorType = uploadState.error.type

                        // VerificationError.fromId maps the error type's id to an icon and string
                        // resources, which are resolved to text here for the error screen.
                        val (iconId, errorTitle, errorDescription) = VerificationError
                            .fromId(errorType.id).run {
                                Triple(
                                    iconId,
                                    requireContext().getString(title),
                                    requireContext().getString(subtitle)
                                )
                            }

                        val destination = BaseErrorFragment.createNavigation(
                            buildErrorScreenInputData(
                                icon = iconId,
                                heading = errorTitle,
                                subHeading = errorDescription,
                                buttonLabel = getString(R.string.metamap_label_try_again),
                                error = errorType
                            )
                        )

                        // No message is passed, so the logged FailedEvent carries a null error
                        // message and only the code.
                        showError(
                            destination = destination,
                            errorCode = errorType.id
                        )
                    }

                    is UploadState.Success -> {
                        EventLogger.log(
                            DocumentUploadEvent(
                                uploadState = UploadedEvent(),
                                group = pageStep.documentGroup,
                                pageData = pageStep.docPage.toDocPageAnalyticsData()
                            )
                        )

                        val page = pageStep.docPage

                        // A Brazilian driving license counts as uploaded after this single upload:
                        // it is marked in the skip view model, added and the flow moves on. A
                        // multi-page document with more pages goes to the hint for the next page
                        // (page 1 leads to page 2) without adding the document yet. Any other case
                        // adds the document and moves to the next step.
                        if (page.document.isBrazilianDrivingLicense()) {
                            skipViewModel.markDocumentUploaded(page.document.id, pageStep.documentGroup)
                            uploadViewModel.addDocument(page.document)
                            navigator.navigateToNextStep()
                        } else if (
                            page.document.isMultiPage && page.hasNextPage
                        ) {
                            navigator.navigateTo(
                                DocumentHintFragment.create(
                                    docPage = pageStep.docPage.copy(
                                        page = page.page + 1
                                    ),
                                    documentGroup = pageStep.documentGroup,
                                )
                            )
                        } else {
                            uploadViewModel.addDocument(pageStep.docPage.document)
                            navigator.navigateToNextStep()
                        }

                        // The local image is deleted only after a successful upload, after the
                        // navigation call; on error the file is left in place.
                        AppFileManager.removeFile(
                            pageStep.filePath
                        )
                    }
                }
            }
        }

    }

    /**
     * Views are set up before collection starts, so a state that arrives immediately navigates
     * from a fully built screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpObserver()
        setUpBackHandler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The upload starts in onCreate rather than onViewCreated, so recreating only the view, as
        // on returning from the back stack, does not upload again; after a configuration change the
        // view model still holds the upload started first.
        if (savedInstanceState == null) uploadViewModel.submit(pageStep)
    }
}
