/*
 * Lets the user choose the issuing country of a document, plus a state or province where the
 * document needs one, then passes the updated document to the document hint screen. Arguments come
 * from the Bundle that newInstance builds, and the chosen country and region survive recreation
 * through onSaveInstanceState and onCreate. The view model's state flow drives the screen: Idle
 * rebuilds the content through showContent, which sets up the country row, the region row and the
 * Next button in that order, while Loading locks the inputs. The two dialog callbacks update the
 * selection and re-run setupRegionButton and setupNextButton, and the skip link goes through the
 * view model until Skipped moves the navigator on.
 */
package com.bravirex.sdk_components.feature.document.fragment

import analytics.log as logEvent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import app.ui.binding.CountryRegionBinding
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.searchable_dialog.SearchableCountryDialog
import com.bravirex.sdk_components.featue_common.ui.searchable_dialog.SearchableStringDialog
import com.bravirex.sdk_components.feature.document.doc_hint.DocumentHintFragment
import app.countries.CountryRepository
import doc.hint.DocSkipViewModel
import app.rallatro.DocumentUiMapper
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.analytics.UserSelectionEvent
import geo.Province
import geo.State
import kotlinx.coroutines.flow.collect
import app.media.setOnDebouncedClickListener
import app.media.loadImageResource
import verification.navigation.NavigationAction
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class SelectCountryFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_select_country),
    SearchableStringDialog.OnStringSelectedListener,
    SearchableCountryDialog.OnCountrySelectedListener {

    override val screenName: String = "documentCountrySelect"
    /**
     * The `!!` means the fragment must be created with ARG_DOCUMENT in its arguments, as
     * newInstance does. The same object gets its country and region overwritten when Next is
     * pressed.
     */
    private val document: Document by lazy {
        requireArguments().getParcelable(ARG_DOCUMENT)!!
    }
    /**
     * getInt yields 0 when the key is missing.
     */
    private val documentGroup: Int by lazy {
        requireArguments().getInt(ARG_DOCUMENT_GROUP)
    }

    private val skippable: Boolean by lazy {
        requireArguments().getBoolean(ARG_SKIPPABLE)
    }

    private val binding by ViewBindingProperty { fragment: Fragment ->
        CountryRegionBinding.bind(fragment.requireView())
    }

    private val viewModel by viewModel<DocSkipViewModel>()
    private val countryRepository by inject<CountryRepository>()

    private var selectedCountry: Country? = null
    /**
     * Holds the region title shown in the dialog, not a code. It is turned into a code only when
     * Next is pressed.
     */
    private var selectedRegion: String? = null

    companion object {
        /**
         * Returns a navigation action carrying the arguments rather than a fragment instance.
         * skippable defaults to false, which hides the skip link.
         */
        fun newInstance(
            doc: Document,
            documentGroup: Int,
            skippable: Boolean = false,
        ) = NavigationAction(
            destinationId = R.id.toSelectCountry,
            args = Bundle().apply {
                putParcelable(ARG_DOCUMENT, doc)
                putInt(ARG_DOCUMENT_GROUP, documentGroup)
                putBoolean(ARG_SKIPPABLE, skippable)
            },
        )

        private const val ARG_DOCUMENT = "ARG_DOCUMENT"
        private const val ARG_DOCUMENT_GROUP = "ARG_DOCUMENT_GROUP"
        private const val ARG_SKIPPABLE = "ARG_SKIPPABLE"
    }

    private fun observeViewModel() {
        // Tied to the view lifecycle, so collection pauses below STARTED and ends with the view.
        // Each Idle emission rebuilds the whole content.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect { state ->
                when (state) {
                    is DocSkipViewModel.DocSkipState.Failed -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.metamap_label_something_went_wrong),
                            Toast.LENGTH_LONG,
                        ).show()
                        // The Failed state is always followed by reset. What the screen shows next
                        // depends on the state the view model emits after that.
                        viewModel.reset()
                    }

                    is DocSkipViewModel.DocSkipState.Idle -> {
                        showContent()
                    }

                    is DocSkipViewModel.DocSkipState.Loading -> {
                        showLoading()
                    }

                    is DocSkipViewModel.DocSkipState.Skipped -> {
                        navigator.navigateToNextStep()
                    }
                }
            }
        }
    }

    private fun setupNextButton(
        selectedCountryCode: String?,
        selectedRegion: String?,
    ) {
        // Countries whose documents need a region can only proceed once a region is picked
        val enabled = selectedCountryCode != null &&
            (countryRepository.requiresRegion(selectedCountryCode, document).not() || selectedRegion != null)

        binding.primaryButton.isEnabled = enabled
        // The listener captures `enabled` at the moment it is set. It is replaced on every
        // setupNextButton call, so it always sees the latest selection.
        binding.primaryButton.setOnClickListener {
            logEvent(UserActionEvent(ClickedEvent(), screenName, "nextButton"))
            if (enabled) {
                document.country = selectedCountry
                // Converts the stored title into a code, for example a US state title through
                // State.findCodeByTitle. For any country other than US or CA, the document region
                // becomes null even if a region string is held.
                document.region = (
                    when (selectedCountryCode) {
                        "US" -> State.findCodeByTitle(selectedRegion)
                        "CA" -> Province.findCodeByTitle(selectedRegion)
                        else -> null
                    }
                )
                val action = DocumentHintFragment.create(
                    DocPage(document, 1),
                    documentGroup,
                )
                navigator.navigateTo(action)
            }
        }
    }

    private fun setupSkipButton() {
        binding.utvSkip.isVisible = skippable
        if (skippable) {
            binding.utvSkip.setOnDebouncedClickListener { viewModel.skip(document.id, documentGroup) }
        }
    }

    private fun setupCountries(countries: List<Country>) {
        // With a single country, the title shows the document label and the country name on two
        // lines, the country row is hidden, and its click does nothing.
        val onlyOneSelectableCountry = countries.size == 1
        val country = selectedCountry
        if (country != null) {
            if (onlyOneSelectableCountry) {
                binding.titleText.text = String.format(
                    "%s\n%s",
                    DocumentUiMapper.label(requireContext(), document),
                    country.name,
                )
                binding.countryNameText.isVisible = false
            } else {
                binding.countryNameText.text = selectedCountry?.name
                binding.countryNameText.isVisible = true
            }

            // The region row is only configured once a country is known. With no country, it keeps
            // whatever state it had before.
            setupRegionButton(country.code)
        } else {
            binding.titleText.text = DocumentUiMapper.label(requireContext(), document)
            binding.countryNameText.isVisible = true
            binding.countryNameText.text =
                getString(R.string.metamap_label_select_country_of_document)
        }

        // This is set after setupRegionButton, so it replaces any listener that call left on the
        // country row.
        binding.countryNameText.setOnClickListener {
            if (onlyOneSelectableCountry.not()) {
                showCountryDialog(countries)
            }
        }
    }

    private fun showContent() {
        binding.progressBar.isInvisible = true
        binding.primaryButton.isVisible = true
        setupSkipButton()

        // Undoes the input locking done by showLoading.
        binding.countryNameText.isEnabled = true
        binding.countryRegionText.isEnabled = true

        binding.titleText.text = DocumentUiMapper.label(requireContext(), document)
        binding.ivMain.loadImageResource(DocumentUiMapper.iconRes(document))

        // The flow's supported country codes are mapped to Country objects by the repository.
        val allowed = verificationFlow
            .supportedCountries
            .let { codes -> countryRepository.filterByCodes(codes) }

        // Takes a country code from earlier verification inputs, if one can be found. It is handed
        // to prioritizeCountries together with the IP allowed regions, or an empty list when there
        // is no ipValidation, and the repository decides the order.
        val selectedAlpha2 = countryRepository.findCountryFromInputs(verificationViewModel.inputs)?.code

        setupCountries(
            countryRepository.prioritizeCountries(
                allowed,
                selectedAlpha2,
                verificationFlow.ipValidation?.allowedRegions ?: emptyList(),
            ),
        )
        // Called last, after the selection from onCreate is reflected in the views.
        setupNextButton(selectedCountry?.code, selectedRegion)
    }

    private fun setupRegionButton(countryCode: String) {
        // When a region is required, the country row is disabled and loses its listener, so the
        // country is locked while the region row is offered.
        if (countryRepository.requiresRegion(countryCode, document)) {
            binding.countryRegionText.isVisible = true
            binding.countryNameText.isEnabled = false
            binding.countryNameText.setOnClickListener(null)
        } else {
            binding.countryRegionText.isVisible = false
        }

        // Shows the chosen title if there is one, otherwise the US or CA prompt, otherwise an
        // empty string. The `!!` relies on both callers having set selectedCountry first.
        val selectedRegionText =
            selectedRegion ?: when (selectedCountry!!.code) {
                "US" -> getString(R.string.metamap_label_select_state_of_document)
                "CA" -> getString(R.string.metamap_label_select_province)
                else -> ""
            }

        binding.countryRegionText.text = selectedRegionText
        binding.countryRegionText.setOnClickListener {
            // The list is built at click time from the enum titles. Countries other than US and CA
            // get an empty list.
            val regions = when (countryCode) {
                "US" -> State.values().map(State::title)
                "CA" -> Province.values().map(Province::title)
                else -> emptyList()
            }

            showRegionDialog(regions)
        }
    }

    private fun showCountryDialog(countries: List<Country>) {
        // Copied into an ArrayList because that is the type newInstance takes.
        val searchableDialog = SearchableCountryDialog.newInstance(ArrayList(countries))
        searchableDialog.setDialogTitle(getString(R.string.metamap_label_select_country_of_document))
        // Uses the same tag as the region dialog.
        searchableDialog.show(childFragmentManager, "TAG")
    }

    private fun showLoading() {
        // Keep the skip link's space while loading only when it is shown at all
        binding.utvSkip.visibility = if (skippable) View.INVISIBLE else View.GONE
        binding.progressBar.isVisible = true
        binding.primaryButton.isInvisible = true

        // Every input is locked while loading. showContent re-enables the rows, and
        // setupNextButton recomputes whether Next is enabled.
        binding.countryNameText.isEnabled = false
        binding.countryRegionText.isEnabled = false
        binding.primaryButton.isEnabled = false
    }

    private fun showRegionDialog(regions: List<String>) {
        // Returns without showing anything when the fragment is not attached to an activity.
        if (this.activity == null) return
        val searchableDialog = SearchableStringDialog.newInstance(ArrayList(regions))
        // Only US and CA get a custom title; any other country keeps the dialog's default title.
        if (selectedCountry!!.code == "US") {
            searchableDialog.setDialogTitle(
                getString(R.string.metamap_label_select_state_of_document),
            )
        } else if (selectedCountry!!.code == "CA") {
            searchableDialog.setDialogTitle(
                getString(R.string.metamap_label_select_province),
            )
        }
        searchableDialog.show(childFragmentManager, "TAG")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate.
        outState.putParcelable("selected_country", selectedCountry)
        outState.putString("selected_region", selectedRegion)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started here rather than in onCreate because observeViewModel uses viewLifecycleOwner,
        // which needs the view to exist.
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved selection wins over document.country. On first creation the country comes from
        // the document, while the region is restored only from saved state.
        selectedCountry =
            savedInstanceState?.getParcelable("selected_country") ?: document.country
        selectedRegion = savedInstanceState?.getString("selected_region")
    }

    override fun onCountrySelected(item: Country) {
        // Picking the same country again changes nothing. A new country clears the region, so a
        // state cannot carry over to another country, and Next is recomputed, which keeps it
        // disabled until a required region is chosen.
        if (selectedCountry != item) {
            selectedRegion = null
            selectedCountry = item
            logEvent(UserActionEvent(UserSelectionEvent(item.code), screenName, "documentSelector"))
            binding.countryNameText.text = item.name
            setupRegionButton(item.code)
            setupNextButton(selectedCountry?.code, selectedRegion)
        }
    }

    override fun onStringSelected(item: String) {
        // Follows the same pattern as onCountrySelected. The title is stored as is and converted
        // only when Next is pressed.
        if (selectedRegion != item) {
            selectedRegion = item
            logEvent(UserActionEvent(UserSelectionEvent(item), screenName, "documentSelector"))
            binding.countryRegionText.text = selectedRegion
            setupNextButton(selectedCountry?.code, selectedRegion)
        }
    }
}
