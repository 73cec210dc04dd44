/*
 * Shows a credit-check consent screen that names the merchant, and uploads a consent timestamp
 * once the user agrees. onCreate forwards straight to the next step when the view model reports
 * that consent is not required. Otherwise onViewCreated starts collecting the view model's state,
 * and that state drives the screen. Idle wires up the views, Loading shows progress, Success moves
 * on, and Error pops this screen and opens an error screen. The continue button is enabled only
 * while the consent checkbox is checked.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import errorscreen.buildErrorScreenInputData
import app.media.AppUtils
import app.ui.binding.ConsentBinding
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import document.viewmodel.DocumentConsentViewModel
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import verification.navigation.NavigationAction

internal class DocumentConsentFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_document_consent) {

    companion object {
        /**
         * The destination takes no arguments, so an empty Bundle is passed.
         */
        fun newInstance(): NavigationAction {
            return NavigationAction(
                destinationId = R.id.toDocumentConsent,
                args = Bundle()
            )
        }
    }

    override val screenName = "DocumentConsentFragment"
    private val viewModel by viewModel<DocumentConsentViewModel>()

    private val binding by ViewBindingDelegate { ConsentBinding.bind(it.requireView()) }
    /**
     * Read from the shared verification view model's prefetched merchant data on each access. A
     * null name becomes an empty string, so the consent text can still be formatted.
     */
    private val businessName: String
        get() = verificationViewModel.prefetchedData.merchant.merchantName.orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeConsentUploadState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs during fragment creation. When consent is not needed, the user is
        // forwarded without ever acting on this screen.
        if (!viewModel.consentRequired) {
            navigator.navigateToNextStep()
        }
    }

    private fun observeConsentUploadState() {
        // Collection is tied to the view lifecycle, so it pauses while the view is stopped and
        // ends when the view is destroyed. The binding is therefore only touched while a view
        // exists.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect { state ->
                when (state) {
                    is DocumentConsentViewModel.ConsentState.Idle -> setupViews()
                    is DocumentConsentViewModel.ConsentState.Error -> handleVerificationError(state.error)
                    is DocumentConsentViewModel.ConsentState.Loading -> showProgress(true)
                    is DocumentConsentViewModel.ConsentState.Success -> handleSuccess()
                }
            }

        }
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setCloseImageVisible(true)
        toolbar.setBackImageVisible(false)
    }

    /**
     * Progress is hidden and this screen is popped before the error screen is pushed, so the error
     * screen takes this screen's place.
     */
    private fun handleVerificationError(verificationError: VerificationError) {
        showProgress(false)
        navigator.navigateBack()
        verificationError.let { verificationError ->
            val error = verificationError.type
            navigator.navigateTo(
                BaseErrorFragment.createNavigation(
                    buildErrorScreenInputData(
                        icon = error.iconId,
                        heading = getString(error.title),
                        subHeading = getString(error.subtitle),
                        buttonLabel = getString(error.primaryButtonLabel),
                        error = error
                    )
                )
            )

        }
    }

    private fun handleSuccess() {
        showProgress(false)
        navigator.navigateToNextStep()
    }

    private fun setupViews() {
        binding.tvConsentMessage.text = buildCreditCheckText(businessName)

        // The initial button state mirrors the checkbox. For example, a checkbox restored as
        // checked leaves the button enabled.
        setConfirmEnabled(binding.cbUserConsent.isChecked)

        binding.btnActionPrimary.setOnClickListener { onContinueClicked(it) }

        binding.cbUserConsent.setOnCheckedChangeListener { v, isChecked ->
            onConsentCheckedChanged(v, isChecked)
        }
    }

    private fun onContinueClicked(v: View) {
        // The timestamp is taken at click time as a formatted UTC string. The outcome comes back
        // through the state flow as Loading, then Success or Error.
        viewModel.uploadConsent(AppUtils.formatCurrentUtc())
    }

    private fun onConsentCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        setConfirmEnabled(isChecked)
    }

    private fun buildCreditCheckText(businessName: String): String {
        // The format string receives the merchant name as three separate positional arguments.
        return getString(
            R.string.metamap_credit_check_text_label,
            businessName,
            businessName,
            businessName
        )
    }

    private fun setConfirmEnabled(enable: Boolean) {
        binding.btnActionPrimary.isEnabled = enable
    }

    private fun showProgress(show: Boolean) {
        binding.pbProgress.isVisible = show
    }
}
