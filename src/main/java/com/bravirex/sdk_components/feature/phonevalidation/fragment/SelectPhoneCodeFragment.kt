/*
 * Shows a searchable list of countries for picking a dialing code and returns the user's choice.
 * The country found in the verification inputs and the IP validation's allowed regions go into
 * prioritizeCountries to build the list. The adapter preselects a country, and its selectedCountry
 * LiveData passes each pick to selectCountry before navigating back. The search view gets focus,
 * opens the keyboard and forwards query changes to the adapter.
 */
package com.bravirex.sdk_components.feature.phonevalidation.fragment

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.countries.CountryRepository
import app.phonecode.CountryListAdapter
import app.phoneverification2.PhoneVerificationRepo
import com.bravirex.metamap_sdk.R
import app.ui.binding.PhoneCodeListBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import verification.navigation.NavigationAction

internal class SelectPhoneCodeFragment : BaseVerificationFragment(R.layout.metamap_fragment_select_dialing_code) {
    companion object FACTORY {
        /**
         * The Bundle is empty because this screen reads no arguments.
         */
        fun createAction() = NavigationAction(R.id.toSelectPhoneCode, Bundle())
    }

    private val analyticsName = "selectDialingCode"

    override val screenName: String
        get() = analyticsName

    /**
     * Binds through requireView(), so it works only while the fragment's view exists.
     */
    private val binding by ViewBindingProperty { fragment: Fragment ->
        PhoneCodeListBinding.bind(fragment.requireView())
    }
    private val countryViewModel: PhoneVerificationRepo by inject()
    private val phoneValidationService: CountryRepository by inject()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Take into account returned country from an ip verification if available
        val phone = verificationViewModel.inputs
        val inputCountry = phoneValidationService.findCountryFromInputs(phone)
        // Null when no country matches the inputs.
        val detectedCountry = inputCountry?.code
        // With no IP validation this is an empty list, not null.
        val validateCountries = verificationFlow.ipValidation?.allowedRegions.orEmpty()
        // Without a detected country, the list's first entry is preselected, and first() throws if
        // the list is empty.
        val countries = phoneValidationService.prioritizeCountries(
            currentCountryCode = detectedCountry,
            allowedRegions = validateCountries,
        )

        // Initialize the country list
        val adapter = CountryListAdapter(
            viewLifecycleOwner,
            countries,
            detectedCountry ?: countries.first().code,
        )
        binding.recyclerView.adapter = adapter
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        adapter.selectedCountry.observe(viewLifecycleOwner) {
            countryViewModel.selectCountry(it)
            navigator.navigateBack()
        }

        // Start keyboard
        val searchView = binding.searchView
        searchView.requestFocus()
        viewLifecycleOwner.lifecycleScope.launch {
            // Waits 50 ms after requestFocus before toggling the keyboard; the coroutine is
            // cancelled with the view lifecycle.
            delay(50)
            // If the service is unavailable, the safe call skips showing the keyboard.
            requireContext().getSystemService<InputMethodManager>()?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }

        // Hook up query change
        searchView.setOnQueryTextListener(adapter)
    }
}
