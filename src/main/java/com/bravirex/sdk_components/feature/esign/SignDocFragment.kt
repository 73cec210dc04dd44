/*
 * Shows one document of an e-sign flow, chosen by the index in its arguments, and lets the user
 * move on or sign it. The view model belongs to the parent ESignHostFragment and is shared with
 * it. onCreate starts the download for this index. onViewCreated then sets up the views and
 * collects the download and accept state flows. When the download succeeds, the PDF pages are
 * rendered into a RecyclerView. Scrolling that list to its end sets the signed flag and enables
 * the action buttons, which gates both navigation and signing.
 */
package com.bravirex.sdk_components.feature.esign

import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.analytics.events.ProcessedEvent
import app.analytics.events2.ESignVerificationEvent
import app.analytics.events2.ScrolledToEndEvent
import app.esign2.ESignViewModel
import app.esign2.PdfPagesAdapter
import app.media.AppUtils
import analytics.EventLogger
import com.bravirex.metamap_sdk.R
import app.ui.binding.SignPdfBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import kotlinx.coroutines.flow.collect
import passcode.BottomScrollListener
import java.io.File

internal class SignDocFragment : BaseVerificationFragment(R.layout.metamap_fragment_e_sign) {
    override val screenName = "esign"
    /**
     * Falls back to 0 when the argument is missing. It is lazy so the arguments are read only
     * after the fragment exists.
     */
    private val docIndex by lazy { requireArguments().getInt(ARG_INDEX, 0) }
    /**
     * The cast throws if this fragment is hosted anywhere but an ESignHostFragment.
     */
    private val viewModel by lazy { (parentFragment as ESignHostFragment).viewModel }
    /**
     * Set to true only by the scroll listener. Signing needs this flag and a non-empty name.
     */
    private var signed: Boolean = false

    /**
     * Binds against requireView(), so the binding may only be used once the view has been created.
     */
    private val bindingDelegate = ViewBindingDelegate { fragment ->
        SignPdfBinding.bind(fragment.requireView())
    }
    private val binding by bindingDelegate

    private fun setupViews() {
        var titleText = getString(R.string.metamap_label_signature_title)
        // With docIndex 0 and pageCount 3, the title gets the suffix " (1/3)". When pageCount is
        // 1, no suffix is added.
        if (viewModel.pageCount > 1) titleText += " (" + (docIndex + 1) + "/" + viewModel.pageCount + ")"
        binding.titleText.text = titleText
        binding.openPdfText.paint.isUnderlineText = true
        binding.openPdfText.setOnClickListener(this::onCopyClick)

        (if (viewModel.isLastDocument(docIndex)) {
            // The if expression returns the container to hide. The last document shows the
            // signature container and hides the next container. Any other document does the
            // reverse.
            binding.clSignatureContainer.visibility = VISIBLE
            binding.clMoveToNextContainer
        } else {
            binding.clMoveToNextContainer.visibility = VISIBLE
            binding.clSignatureContainer
        }).visibility = GONE

        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A name typed before the end is reached still leaves the button disabled until
                // the scroll listener sets signed.
                binding.signButton.isEnabled = s.toString().isNotEmpty() && signed
            }
        })
        binding.nextButton.setOnClickListener(this::onNextClick)
        binding.signButton.setOnClickListener(this::onSignClick)
    }

    private fun collectStates() {
        // Tied to the view lifecycle, so collection pauses while the view is stopped and ends when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.downloadState.collect { state ->
                when (state) {
                    is ESignViewModel.UiState.Loading -> binding.pbPdfLoading.visibility = VISIBLE
                    is ESignViewModel.UiState.Success -> {
                        binding.pbPdfLoading.visibility = GONE
                        // Opens the downloaded file read-only. The renderer is given the
                        // RecyclerView's current width for page rendering.
                        val pfd = ParcelFileDescriptor.open(
                            File(state.pdfPath),
                            ParcelFileDescriptor.MODE_READ_ONLY
                        )
                        val renderer = PdfRenderer(pfd)
                        binding.pdfRecyclerView.adapter = PdfPagesAdapter(renderer, binding.pdfRecyclerView.width)
                        // Actions become available once the document has been scrolled to its end.
                        binding.pdfRecyclerView.addOnScrollListener(
                            BottomScrollListener {
                                // The button state is recomputed here for a name typed earlier.
                                // Later typing is handled by the TextWatcher.
                                signed = true
                                binding.nextButton.isEnabled = true
                                binding.signButton.isEnabled =
                                    binding.etName.text.toString().isNotEmpty()
                                EventLogger.log(
                                    ESignVerificationEvent(
                                        ScrolledToEndEvent(),
                                        viewModel.pageCount
                                    )
                                )
                            }
                        )
                    }

                    is ESignViewModel.UiState.NoPdf -> binding.pbPdfLoading.visibility = GONE
                    else -> Unit
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Tracks the submission started by onSignClick. Only Completed logs the processed
            // event.
            viewModel.acceptState.collect { state ->
                when (state) {
                    is ESignViewModel.UiState.Loading -> binding.pbProgress.visibility = VISIBLE
                    is ESignViewModel.UiState.Completed -> {
                        binding.pbProgress.visibility = GONE
                        EventLogger.log(ESignVerificationEvent(ProcessedEvent(), viewModel.pageCount))
                    }

                    is ESignViewModel.UiState.Error -> binding.pbProgress.visibility = GONE
                    else -> Unit
                }
            }
        }
    }

    private fun onCopyClick(view: View) {
        val filePath = viewModel.getPdfPath(docIndex)
        // When the view model has no path for this index, the click does nothing.
        if (filePath != null) {
            AppUtils.openPdf(requireContext(), filePath)
        }
    }

    private fun onNextClick(view: View) {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "nextButton"))
        // Navigation to the next document is left to the view model.
        viewModel.advanceToNext(docIndex)
    }

    private fun onSignClick(view: View) {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "signButton"))
        // Sends the typed name with this document's index. Progress and completion arrive through
        // acceptState.
        viewModel.accept(binding.etName.text.toString(), docIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        collectStates()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started in onCreate rather than onViewCreated, so recreating the view does not request
        // the download again.
        viewModel.startDownload(docIndex)
    }

    companion object Factory {
        private const val ARG_INDEX = "ARG_INDEX"

        /**
         * Stores the index in the arguments, where docIndex reads it back lazily.
         */
        fun newInstance(docIndex: Int): SignDocFragment {
            return SignDocFragment().apply {
                arguments = bundleOf(ARG_INDEX to docIndex)
            }
        }
    }
}
