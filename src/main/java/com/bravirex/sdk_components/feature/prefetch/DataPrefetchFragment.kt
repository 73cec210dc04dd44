/*
 * Shows a progress bar while the view model loads verification flow data, switches to an error
 * panel with a single action button when loading fails, and hands control to the host activity's
 * presenter once the state becomes Pending. The view model is built with the activity's intent
 * extras as its saved state, so it sees the same arguments the activity was started with. onCreate
 * applies the configured language before any view exists, and onViewCreated starts collecting
 * states tied to the view's lifecycle.
 */
package com.bravirex.sdk_components.feature.prefetch

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import app.ui.binding.ErrorGroupBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity
import app.koin.KoinComponentHost
import app.verification3.ErrorAction
import locale.LocaleManager
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import prefetch.DataPrefetchViewModel
import prefetch2.PrefetchState

internal class DataPrefetchFragment :
    Fragment(R.layout.metamap_fragment_data_prefetch), KoinComponentHost {

    /**
     * Falls back to an empty bundle when the activity has no extras, so the view model always
     * receives a non-null state.
     */
    private val viewModel: DataPrefetchViewModel by stateViewModel(state = {
        requireActivity().intent.extras ?: bundleOf()
    })

    private val binding: ErrorGroupBinding by ViewBindingDelegate { fragment: Fragment ->
        ErrorGroupBinding.bind(fragment.requireView())
    }

    private fun observeVerificationDataState() {
        // Collection is scoped to the view lifecycle and runs only while started, so binding is
        // touched only while the view exists.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.getFlowState().collect { flowState ->
                when (flowState) {
                    is PrefetchState.Unset,
                    is PrefetchState.Ready,
                    is PrefetchState.Skipped -> {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.errorGroup.visibility = View.INVISIBLE
                    }

                    is PrefetchState.Failed -> showError(flowState)
                    is PrefetchState.Pending -> {
                        (activity as? VerificationActivity)?.presenter?.apply {
                            // The presenter navigates back before starting the verification flow;
                            // the whole step is skipped if the host is not a VerificationActivity
                            // or has no presenter.
                            navigateBack()
                            startVerificationFlow()
                        }
                    }
                }
            }
        }
    }

    private fun showError(errorState: PrefetchState.Failed) {
        val error = errorState.error
        with(binding) {
            primaryButton.text = getString(error.primaryButtonLabel)

            errorTitle.text = buildString {
                append(getString(error.title))
                error.responseCode?.let {
                    // A response code of 404 turns the title into "Title (404)"; with a null code
                    // the title is left as it is.
                    append(" (${it.toInt()})")
                }
            }

            errorMessage.text = getString(error.subtitle)
            errorImage.setImageResource(error.iconId)

            progressBar.visibility = View.INVISIBLE
            errorGroup.visibility = View.VISIBLE

            primaryButton.setOnClickListener {
                // CLOSE finishes the activity; any other action reloads the flow data, and the new
                // state reaches the collector above.
                if (error.verificationErrorAction == ErrorAction.CLOSE) {
                    requireActivity().finish()
                } else {
                    viewModel.loadFlowData()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeVerificationDataState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply Verification Locale
        viewModel.config?.language?.let { verificationLanguage ->
            LocaleManager.setLocale(context = requireContext(), language = verificationLanguage.id)
        }
    }
}
