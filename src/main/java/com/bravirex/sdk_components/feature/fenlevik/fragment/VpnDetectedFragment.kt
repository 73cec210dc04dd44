/*
 * Shows the VPN-detected error screen, where the user can retry the connection check, exit, or
 * skip back to step 0. A boolean argument from toDirections shows the close button when critical
 * and the skip button otherwise. Taps go to the navigator or to VpnDetectedViewModel.tryAgain. The
 * view model's state stream, collected while the view is started, drives the screen: Loading locks
 * the buttons, and Loaded either redraws the screen or leaves it once the VPN error is gone.
 */
package com.bravirex.sdk_components.feature.fenlevik.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import com.bravirex.metamap_sdk.databinding.MetamapFragmentVpnDetectedBinding
import com.bravirex.sdk_components.common.models.clean.verification.ErrorDetails
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import fenlevik.VpnDetectedViewModel
import verification.navigation.NavigationAction
import app.verification3.VerificationError as ErrorType
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlinx.coroutines.flow.collect

internal class VpnDetectedFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_vpn_detected) {

    override val screenName: String by lazy {
        "vpnDetectedError"
    }

    private val binding by ViewBindingProperty { fragment: Fragment ->
        MetamapFragmentVpnDetectedBinding.bind(fragment.requireView())
    }
    /**
     * Read on first use; requireArguments throws if there is no bundle, and a missing key reads as
     * false.
     */
    private val isCritical by lazy {
        requireArguments().getBoolean("ARG_CRITICAL")
    }
    private val viewModel by viewModel<VpnDetectedViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            btnActionClose.apply {
                isVisible = isCritical
                setOnClickListener(::onExitClicked)
            }
            // Unlike the visible buttons, back ignores isCritical and always opens the exit
            // screen. The callback is bound to the view lifecycle, so it goes away with the view.
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        navigator.navigateTo(ExitFragment.createNavigation())
                    }
                },
            )
            btnActionSkip.apply {
                isVisible = !isCritical
                setOnClickListener(::onCloseClicked)
            }
            btnActionTryAgain.setOnClickListener(::onTryAgainClicked)
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.getState().collect { state ->
                when (state) {
                    is VpnDetectedViewModel.State.Loaded -> {
                        if (state.error?.type == ErrorType.CONNECTION_DATA_VPM_DETECTED) {
                            // The VPN error type must carry RestrictionErrorDetails; any other
                            // details type makes this cast throw.
                            val errorDetails =
                                state.error.details as ErrorDetails.RestrictionErrorDetails
                            binding.apply {
                                // Re-enables the buttons that the Loading branch disabled.
                                btnActionClose.isEnabled = true
                                btnActionClose.isVisible = isCritical
                                btnActionSkip.isEnabled = true
                                btnActionSkip.isVisible = !isCritical
                                // Retry is offered only while tries remain: a triesCount of 2
                                // shows it and 0 hides it.
                                btnActionTryAgain.isVisible = errorDetails.triesCount > 0
                                pbLoading.isVisible = false
                            }
                        } else {
                            // A Loaded state with no error, or with another error type, means the
                            // VPN block no longer applies, so the screen pops itself.
                            navigator.navigateBack()
                        }
                    }

                    is VpnDetectedViewModel.State.Loading -> {
                        binding.apply {
                            // Both exit buttons stay visible but inert while a retry runs, and
                            // retry is hidden so it cannot be pressed again. The Loaded branch
                            // restores them.
                            btnActionSkip.isEnabled = false
                            btnActionClose.isEnabled = false
                            btnActionTryAgain.isVisible = false
                            pbLoading.isVisible = true
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setBackImageVisible(false)
    }

    private fun onExitClicked(v: View) {
        navigator.navigateTo(ExitFragment.createNavigation())
    }

    private fun onCloseClicked(v: View) {
        // Skipping returns to the first verification step instead of leaving the flow.
        navigator.navigateToStep(0)
    }

    private fun onTryAgainClicked(v: View) {
        viewModel.tryAgain()
    }

    companion object {
        /**
         * Stores the flag under the same key that isCritical reads.
         */
        fun toDirections(isCritical: Boolean): NavigationAction {
            return NavigationAction(
                R.id.toVpnDetected, Bundle().apply {
                    putBoolean("ARG_CRITICAL", isCritical)
                }
            )
        }
    }
}
