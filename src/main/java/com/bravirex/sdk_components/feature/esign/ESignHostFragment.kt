/*
 * Hosts an e-sign verification step and switches its document pages. On creation it takes the
 * first ESignVerificationStep from the flow, passes it to the view model, and logs a started event
 * only on a fresh creation. Two coroutines then collect view model streams. Each emitted
 * currentIndex replaces the child container with a SignDocFragment for that position. The
 * acceptState stream either advances the navigator on Completed, or logs a failure and opens an
 * error screen on Error; other states are ignored.
 */
package com.bravirex.sdk_components.feature.esign

import analytics.EventLogger
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.coroutineScope
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import app.esign2.ESignViewModel
import app.analytics.events2.ESignVerificationEvent
import app.analytics.events2.FailedEvent
import app.analytics.events.StartedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mapping.mapErrorScreenInput
import verification.navigation.NavigationAction
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ESignHostFragment : BaseVerificationFragment(R.layout.metamap_fragment_e_sign_host) {

    override val screenName: String
        get() = "pleaseReadCarefullyHost"

    val viewModel: ESignViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eSignStep =
            verificationFlow.verificationSteps.filterIsInstance<ESignVerificationStep>()
        // first() throws NoSuchElementException if the flow holds no ESignVerificationStep, so
        // this fragment must only be reached in flows that contain one; when there are several,
        // only the first is used.
        val step = eSignStep.first()

        // savedInstanceState is null only on a first creation, so a recreation such as a rotation
        // does not log the started event again.
        if (savedInstanceState == null){
            EventLogger.log(
                ESignVerificationEvent(
                    StartedEvent(),
                    step.docsToSign.size)
            )
        }

        // This runs before either collector below is launched.
        viewModel.setVerificationStepValue(step)

        // Shows the document page for each emitted index
        lifecycle.coroutineScope.launchWhenCreated {
            viewModel.currentIndex.collect { pos ->
                withContext(Dispatchers.Main) {
                    val fragment = SignDocFragment.newInstance(pos)
                    childFragmentManager.beginTransaction().apply {
                        // replace drops the previous page fragment, so the container holds one
                        // document page at a time, tagged by its class name.
                        replace(R.id.fragmentContainer, fragment, fragment.javaClass.name)
                    }.commit()
                }
            }
        }

        // Reacts to the outcome of accepting the documents
        lifecycle.coroutineScope.launchWhenCreated {
            viewModel.acceptState.collect { uiState ->
                withContext(Dispatchers.Main) {
                    when (uiState) {
                        is ESignViewModel.UiState.Completed -> navigator.navigateToNextStep()
                        is ESignViewModel.UiState.Error -> {
                            // The error type supplies both the title logged with the failure event
                            // and the input mapped for the error screen.
                            val verificationError = uiState.error.type
                            EventLogger.log(ESignVerificationEvent(
                                FailedEvent(),
                                viewModel.pageCount,
                                getString(verificationError.title))
                            )
                            navigator.navigateTo(
                                BaseErrorFragment.createNavigation(
                                    verificationError.mapErrorScreenInput(
                                        requireContext()
                                    )
                                )
                            )
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The getter builds a new NavigationAction with an empty bundle on every access.
         */
        val toESignHostAction
            get() = NavigationAction(
                destinationId = R.id.toESignHost,
                args = bundleOf()
            )
    }
}
