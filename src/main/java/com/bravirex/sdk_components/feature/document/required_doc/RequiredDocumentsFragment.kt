/*
 * Lists the required document steps and lets the user start them. Once the view exists,
 * setupListeners wires the confirm button and collects the view model's state while the view
 * lifecycle is at least started. Each Success swaps in a new StepsAdapter.
 */
package com.bravirex.sdk_components.feature.document.required_doc

import android.os.Bundle
import android.view.View
import analytics.EventLogger
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import ui.documents.StepsAdapter
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import kotlinx.coroutines.flow.FlowCollector
import verification.navigation.NavigationAction
import viewmodels.RequiredDocumentsViewModel
import app.media.setOnDebouncedClickListener

internal class RequiredDocumentsFragment : BaseVerificationFragment(R.layout.metamap_fragment_required_document) {

    companion object {

        fun toNavigation() = NavigationAction(destinationId = R.id.toRequiredDocuments, args = bundleOf())
    }

    override val screenName: String = "requiredDocuments"

    private val binding by ViewBindingProperty(RequiredDocumentsBindingProvider())

    /**
     * LazyThreadSafetyMode.NONE skips locking because the model is first read inside the view's
     * lifecycleScope, which runs on the main thread. ViewModelInitializer resolves it through Koin
     * with this fragment as the owner.
     */
    private val viewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelInitializer(this, null, ViewModelOwnerProvider(this), null)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    private fun setupListeners() {
        // BUTTONS
        binding.primaryButton.setOnDebouncedClickListener {
            // Logged before navigating and tagged with this screen's name.
            EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "confirmButton"))
            // Confirming opens the first document step.
            navigator.navigateToDocumentStep()
        }

        // STATE
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect(object : FlowCollector<RequiredDocumentsViewModel.State> {
                override suspend fun emit(value: RequiredDocumentsViewModel.State) {
                    // Only Success is handled; any other state leaves the current adapter in
                    // place.
                    when (value) {
                        is RequiredDocumentsViewModel.State.Success -> {
                            StepsAdapter(value.steps)
                                .also {
                                    binding.recyclerView.adapter = it
                                }
                        }
                    }
                }
            })
        }
    }
}
