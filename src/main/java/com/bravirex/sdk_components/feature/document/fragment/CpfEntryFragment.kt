/*
 * A screen in a document verification flow where the user may enter a CPF before a document page
 * is uploaded. It reads a DocPageStep and a frames flag from its arguments and shows the
 * document's label, its country and region, and the captured image. It then watches the CPF
 * field's state to set the text, enabled state and action of the one button. A valid CPF is
 * written into the document metadata and passed to DocumentUploadFragment, while an empty field
 * opens a dialog that lets the user skip and continue with the step unchanged. The arguments can
 * only be written through navigateToCpfEntry, because both lazy reads use its private keys.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import app.ui.binding.CpfInputBinding
import com.bravirex.sdk_components.common.models.clean.DocMetadata
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.core.utils.view_binding.FragmentViewBinding
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.feature_data.document.domain.model.DocPageStep
import com.bravirex.sdk_components.widget.MetamapIconButton
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.rallatro.DocumentUiMapper
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import verification.navigation.NavigationAction
import app.media.loadImage
import app.media.setOnDebouncedClickListener

internal class CpfEntryFragment : BaseVerificationFragment(R.layout.metamap_fragment_cpf_entry) {
    override val screenName: String = "cpfEntryFragment"

    /**
     * Read on first use, and it throws if the argument is absent. The type is
     * DocPageStep<NationalId> so that the copy chain below can reach the document.
     */
    private val docPageStep by lazy {
        requireArguments().getParcelable<DocPageStep<NationalId>>(ARG_DOC_PAGE)!!
    }

    private val showFrames by lazy {
        requireArguments().getBoolean(ARG_SHOW_FRAMES)
    }

    private val binding: CpfInputBinding by FragmentViewBinding { fragment: Fragment ->
        CpfInputBinding.bind(fragment.requireView())
    }

    private fun setUpListeners() {
        // Collecting in the view lifecycle scope ends when the view is destroyed. Each state the
        // field emits rewrites the button.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.cpfInput.state.collect { state ->
                when (state) {
                    is CpfEditText.CpfState.ValidState -> {
                        with(binding.btnSkipSubmit) {
                            text = getString(R.string.metamap_cpf_button_submit)
                            isEnabled = true
                            alpha = 1f
                            // Every valid emission replaces the previous listener. The CPF text is
                            // read when the button is clicked, not when the state was emitted.
                            setOnDebouncedClickListener {
                                // Copies each level down to the document, so only the metadata
                                // changes and the step held in the arguments stays as it was.
                                val withCpf = docPageStep.copy(
                                    docPage = docPageStep.docPage.copy(
                                        document = docPageStep.docPage.document.copy(
                                            metadata = DocMetadata(
                                                binding.cpfInput.text
                                            )
                                        )
                                    )
                                )
                                navigator.navigateTo(
                                    DocumentUploadFragment.create(withCpf, showFrames)
                                )
                            }
                        }
                    }

                    is CpfEditText.CpfState.InvalidState -> {
                        with(binding.btnSkipSubmit) {
                            text = getString(R.string.metamap_cpf_button_submit)
                            // An invalid CPF keeps the submit label but disables the button at
                            // half opacity.
                            isEnabled = false
                            alpha = .5f
                        }
                    }

                    is CpfEditText.CpfState.EmptyState -> {
                        with(binding.btnSkipSubmit) {
                            // An empty field turns the button into a skip action that asks for
                            // confirmation first.
                            text = getString(R.string.metamap_cpf_button_skip_submit)
                            isEnabled = true
                            alpha = 1f
                            setOnDebouncedClickListener {
                                showSkipDialog()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun populateViews() {
        val document = docPageStep.docPage.document

        val country = document.country
        // With a country named "Brazil" and region "SP" this gives "Brazil, SP". With a blank
        // region it gives "Brazil", and with no country it is empty.
        val countrySubTitle = when {
            country == null -> ""
            document.region.isNullOrBlank() -> "%s".format(country.name)
            else -> "%s, %s".format(country.name, document.region)
        }

        with(binding) {
            title.text = DocumentUiMapper.label(requireContext(), document)
            countryTitle.text = countrySubTitle
            ivCard.loadImage(docPageStep.filePath)
        }
    }

    private fun showSkipDialog() {
        val builder = AlertDialog.Builder(requireContext())
        // The layout is inflated with a null parent because the dialog takes it as its content
        // view.
        val dialogLayout = layoutInflater.inflate(R.layout.metamap_alert_dialog, null)
        with(builder) {
            setView(dialogLayout)
        }
        val alertDialog = builder.create()
        dialogLayout.findViewById<MetamapIconButton>(R.id.btnSkipSubmit)
            .setOnClickListener { onSkipSubmitClick(alertDialog, this, it) }
        dialogLayout.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onDialogCloseClick(alertDialog, it)
        }
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
    }


    private fun onSkipSubmitClick(
        alertDialog: AlertDialog,
        mainFragment: CpfEntryFragment,
        view: View
    ) {
        // The dialog is closed before navigating, and the step is forwarded with no CPF metadata.
        alertDialog.cancel()
        mainFragment.navigator.navigateTo(
            DocumentUploadFragment.create(
                mainFragment.docPageStep, mainFragment.showFrames
            )
        )
    }

    private fun onDialogCloseClick(
        alertDialog: AlertDialog,
        view: View
    ) {
        alertDialog.cancel()
    }


    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use the binding, which needs the view, so they run here. Views are filled
        // before the state collection starts.
        populateViews()
        setUpListeners()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) = with(toolbar) {
        // Keeps the base toolbar setup and also shows the back button.
        super.configureToolbar(toolbar)
        setBackImageVisible(true)
    }

    companion object {
        private const val ARG_DOC_PAGE = "ARG_DOC_PAGE"
        private const val ARG_SHOW_FRAMES = "ARG_SHOW_FRAMES"

        fun navigateToCpfEntry(
            docPageStep: DocPageStep<*>,
            showFrames: Boolean
        ): NavigationAction {
            // The bundle keys match the ones the lazy properties read when this fragment is
            // created for the toCpfEntry action.
            return NavigationAction(R.id.toCpfEntry, Bundle().apply {
                putParcelable(ARG_DOC_PAGE, docPageStep)
                putBoolean(ARG_SHOW_FRAMES, showFrames)
            })
        }
    }
}
