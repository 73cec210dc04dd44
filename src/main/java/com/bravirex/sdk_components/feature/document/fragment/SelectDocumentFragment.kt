/*
 * Lets the user pick a country and then one of the step's acceptable documents, then moves on to a
 * region picker or to the document hint screen. A DocSkipViewModel state flow drives the screen:
 * Idle builds the country and document pickers, Loading disables them, Skipped logs an event and
 * advances to the next step, and Failed shows a toast and resets. The selectedCountry field is the
 * shared state: showCountry sets it, the country dialog callback or saved state supplies it, and
 * document taps are ignored until it is set.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.UserActionEvent
import app.analytics.UserSelectionEvent
import app.analytics.events.SkippedEvent
import app.countries.CountryRepository
import app.media.setOnDebouncedClickListener
import com.bravirex.metamap_sdk.databinding.MetamapFragmentSelectDocumentBinding
import analytics.EventLogger
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.DocMetadata
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.searchable_dialog.SearchableCountryDialog
import com.bravirex.sdk_components.feature.document.doc_hint.DocumentHintFragment
import doc.hint.DocSkipViewModel
import docupload.analytics.DocumentUploadEvent
import docupload.analytics.toDocPageAnalyticsData
import prefetch.PrefetchDataHolder
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.documents.DocumentListAdapter
import verification.navigation.NavigationAction

/**
 * Implements the dialog listener so that the country dialog, shown through childFragmentManager,
 * reports the user's choice back here.
 */
internal class SelectDocumentFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_select_document),
    SearchableCountryDialog.OnCountrySelectedListener {

    private val documentSelectTag = "documentSelect"

    private val binding by ViewBindingDelegate { fragment: Fragment ->
        MetamapFragmentSelectDocumentBinding.bind(fragment.requireView())
    }

    /**
     * Lazy, so the step is read on first use; requireArguments and the non-null assertion throw if
     * the fragment was not built with arguments holding this key, which the companion's create
     * puts there.
     */
    private val verificationStep by lazy {
        requireArguments().getParcelable<DocumentVerificationStep>("ARG_DOCUMENT_VERIFICATION_STEP")!!
    }

    private val prefetchDataHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<PrefetchDataHolder>() }

    /**
     * Starts true and can only turn false, because updateSkipAvailability ANDs into it; calling it
     * from both onCreate and onViewCreated therefore gives the same result.
     */
    private var skipVisible = true

    private val viewModel by viewModel<DocSkipViewModel>()

    private val countryRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<CountryRepository>() }

    private val chooserAdapter by lazy { DocumentListAdapter(itemClickListener = this::onDocumentChosen) }

    private var selectedCountry: Country? = null


    override val screenName: String get() = documentSelectTag

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the chosen country across recreation; onViewCreated reads it back under the same
        // key.
        outState.putParcelable("SAVED_STATE_COUNTRY", selectedCountry)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restoring goes through showCountry, so the document list is refilled as well as the
        // label.
        savedInstanceState?.getParcelable<Country>("SAVED_STATE_COUNTRY")
            ?.let { country -> showCountry(country) }

        updateSkipAvailability()
        setObservers()
        binding.recyclerView.adapter = chooserAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateSkipAvailability()
    }

    override fun onCountrySelected(item: Country) {
        EventLogger.log(UserActionEvent(UserSelectionEvent(item.code), screenName, "documentSelector"))
        showCountry(item)
    }

    /**
     * Builds a fresh NationalId with the same country and region, puts the subtype id into
     * documentSubtypeTitle, and builds the metadata from the country code alone.
     */
    private fun copyNationalIdWithSubtype(
        nationalId: NationalId,
        subtypeCode: String
    ): NationalId {
        return NationalId(
            country = nationalId.country,
            region = nationalId.region,
            documentSubtypeTitle = subtypeCode,
            metadata = DocMetadata(
                countryCode = nationalId.metadata?.countryCode,
            )
        )
    }

    /**
     * Skip stays available only if every acceptable document is an optional CustomDoc; for
     * example, an optional CustomDoc plus a NationalId turns it off, while an empty list leaves it
     * on.
     */
    private fun updateSkipAvailability() {
        verificationStep.acceptableDocuments.forEach { document ->
            skipVisible = skipVisible && document is CustomDoc
                    && document.isOptional
        }
    }

    private fun onDocumentChosen(doc: Document) {
        // Taps arriving before a country is chosen are dropped.
        val country = selectedCountry ?: return
        EventLogger.log(UserActionEvent(UserSelectionEvent(doc.id), screenName, "documentSelector"))
        // The chosen document object itself is given the country, so later screens receive it
        // through the document.
        doc.country = country

        // Countries that need a region for this document go to the region picker first; otherwise
        // the hint screen opens for page 1.
        val actionAfterSelect =
            if (countryRepository.requiresRegion(country.code, doc))
                SelectCountryFragment.newInstance(doc, verificationStep.group)
            else DocumentHintFragment.create(DocPage(doc, 1), verificationStep.group)

        navigator.navigateTo(actionAfterSelect)
    }

    /**
     * INVISIBLE rather than GONE keeps the list's space in the layout; the list is refilled each
     * time it is shown.
     */
    private fun setDocumentListVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.recyclerView.visibility = View.VISIBLE
            updateDocumentList()
        } else
            binding.recyclerView.visibility = View.INVISIBLE
    }

    private fun setObservers() {
        // Collection runs only while the view lifecycle is at least started and ends with the
        // view, so UI updates never reach a destroyed binding.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect { state ->
                when (state) {
                    is DocSkipViewModel.DocSkipState.Idle -> showDocumentPicker()
                    is DocSkipViewModel.DocSkipState.Loading -> showLoading()
                    is DocSkipViewModel.DocSkipState.Skipped -> {
                        // Skipping reports the first acceptable document, the same id sent by the
                        // skip button, so the list must not be empty.
                        val doc = verificationStep.acceptableDocuments.first()
                        EventLogger.log(DocumentUploadEvent(SkippedEvent(), verificationStep.group, DocPage(doc, 1).toDocPageAnalyticsData()))
                        navigator.navigateToNextStep()
                    }

                    is DocSkipViewModel.DocSkipState.Failed -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.metamap_label_something_went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                        viewModel.reset()
                    }
                }
            }
        }
    }

    private fun showCountry(country: Country) {
        selectedCountry = country
        binding.textCountry.text = country.name
        setDocumentListVisible(true)
    }

    private fun setupCountryPicker() {
        // Supported countries are ordered by the repository using the country inferred from
        // verification inputs and the allowed IP regions.
        val countries = countryRepository.filterByCodes(verificationFlow.supportedCountries)
        val countryFromIp = countryRepository.findCountryFromInputs(verificationViewModel.inputs)
        val allowedCountries = verificationFlow.ipValidation?.allowedRegions.orEmpty()

        val sortedCountries = countryRepository.prioritizeCountries(
            source = countries,
            currentCountryCode = countryFromIp?.code,
            allowedRegions = allowedCountries,
        )

        // With exactly one country it is selected automatically, named in the title, and the
        // clickable label is hidden.
        val singleCountry = sortedCountries.singleOrNull()
        singleCountry?.let {
            showCountry(it)
            binding.textCountryTitle.text = requireContext().getString(R.string.metamap_label_country) + ": " + it.name
            binding.textCountry.visibility = View.GONE
            binding.textCountry.text = it.name
        } ?: run {
            binding.textCountry.visibility = View.VISIBLE
        }

        // Without a selection the label prompts for a country and the list stays hidden; otherwise
        // the label shows the selected name.
        if (selectedCountry == null) {
            binding.textCountry.text = requireContext().getString(R.string.metamap_label_select_country)
            setDocumentListVisible(false)
        } else {
            binding.textCountry.text = selectedCountry?.name
            setDocumentListVisible(true)
        }

        binding.textCountry.isEnabled = true
        // The dialog receives the same prioritized list used above.
        binding.textCountry.setOnClickListener { openCountryDialog(sortedCountries) }
    }

    // Replaces the national ID with one entry per subtype of the selected country, if it has any
    private fun updateDocumentList() {
        // Copies the list so verificationStep's own list is not changed.
        val documents = ArrayList(verificationStep.acceptableDocuments)
        // Only the first NationalId is considered.
        val nationalId = verificationStep
            .acceptableDocuments.firstOrNull { it is NationalId } as NationalId?
        nationalId ?.let {
            // If the country is not in the prefetched data or has no subtype list, the documents
            // are left as they are.
            val country = prefetchDataHolder.countries?.find { it.code == selectedCountry?.code }
            country?.documentSubtypes ?.let { subtypes ->
                documents.remove(nationalId)
                subtypes.forEach {
                    documents.add(copyNationalIdWithSubtype(nationalId, it.id))
                }
            }
        }

        chooserAdapter.submitList(documents)
    }

    /**
     * The click listener is attached only when skip is allowed; otherwise the button is just
     * hidden.
     */
    private fun setupSkipButton() {
        binding.utvSkip.apply {
            if (skipVisible)
                setOnDebouncedClickListener { viewModel.skip(verificationStep.acceptableDocuments.first().id, verificationStep.group) }
            isVisible = skipVisible
        }
    }

    /**
     * Runs on every Idle state, rebuilding the skip button and country picker and hiding the
     * loading card.
     */
    private fun showDocumentPicker() {
        binding.progressBar.text = requireContext().getString(R.string.metamap_label_select_document)
        binding.card.visibility = View.INVISIBLE
        setupSkipButton()
        setupCountryPicker()
    }

    private fun openCountryDialog(countries: List<Country>) {
        // Nothing opens once detached from an activity or when there is nothing to choose from.
        if (activity == null || countries.isEmpty()) return

        SearchableCountryDialog
            .newInstance(ArrayList(countries))
            .apply{ setDialogTitle(this@SelectDocumentFragment.requireContext().getString(R.string.metamap_label_select_country)) }
            .show(childFragmentManager, "TAG")
    }

    /**
     * While loading, the skip button keeps its space only if it was shown, and the country label
     * is disabled so no new dialog opens.
     */
    private fun showLoading() {
        binding.utvSkip.visibility = if (skipVisible) View.INVISIBLE else View.GONE
        binding.card.visibility = View.VISIBLE
        setDocumentListVisible(false)
        binding.textCountry.isEnabled = false
    }

    companion object NavigationFactory {
        /**
         * Packs the step under the key that verificationStep reads, for navigation to this screen.
         */
        fun create(step: DocumentVerificationStep) =
            NavigationAction(
                destinationId = R.id.toSelectDocument,
                args = Bundle().apply {
                    putParcelable("ARG_DOCUMENT_VERIFICATION_STEP", step)
                }
            )
    }
}
