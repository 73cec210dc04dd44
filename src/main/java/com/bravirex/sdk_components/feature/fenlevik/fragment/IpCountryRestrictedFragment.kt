/*
 * Shows the error screen for a connection restricted by IP country and decides how the user may
 * leave it. A boolean argument written by toDirections picks the exit: when critical, only the
 * close button shows and back cancels verification. Otherwise only the skip button shows, which
 * returns to step 0, and back opens the exit screen. While started, the screen watches the
 * verification inputs and pops itself once the restriction error is gone.
 */
package com.bravirex.sdk_components.feature.fenlevik.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import app.ui.binding.ErrorBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import verification.navigation.NavigationAction
import kotlinx.coroutines.flow.collect

internal class IpCountryRestrictedFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_ip_country_restricted) {

    override val screenName: String by lazy { "ipRestrictionError" }

    /**
     * Read lazily from the arguments, so the fragment must be created with a bundle such as the
     * one toDirections builds. requireArguments throws otherwise, and a bundle without the key
     * reads as false.
     */
    private val isCritical: Boolean by lazy {
        requireArguments().getBoolean("ARG_CRITICAL")
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setBackImageVisible(false)
    }

    private val binding by ViewBindingProperty { fragment: Fragment ->
        ErrorBinding.bind(fragment.requireView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.apply {
            isVisible = isCritical
            // The close button cancels the whole verification instead of returning to an earlier
            // screen.
            setOnClickListener(::onBackButtonClicked)
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isCritical) navigator.cancelVerification()
                    else navigator.navigateTo(ExitFragment.createNavigation())
                }
            },
        )
        binding.skipButton.apply {
            isVisible = !isCritical
            setOnClickListener(::onCloseClicked)
        }

        // Leave this screen once the connection-data input is no longer restricted
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            verificationViewModel.observeInputs().collect { inputs ->
                val ipConnectionInput = inputs.firstOrNull { it.id == "connection-data" }
                // The safe calls make a missing connection-data input, or one with no error, count
                // as no longer restricted, so those cases also navigate back.
                if (ipConnectionInput?.error?.code != "connectionData.restricted") {
                    navigator.navigateBack()
                }
            }
        }
    }

    private fun onBackButtonClicked(v: View) {
        navigator.cancelVerification()
    }

    private fun onCloseClicked(v: View) {
        navigator.navigateToStep(0)
    }

    companion object {
        /**
         * Stores the flag under the same key that isCritical reads.
         */
        fun toDirections(isCritical: Boolean): NavigationAction {
            return NavigationAction(
                R.id.toIpCountryRestricted, Bundle().apply {
                    putBoolean("ARG_CRITICAL", isCritical)
                }
            )
        }
    }
}
