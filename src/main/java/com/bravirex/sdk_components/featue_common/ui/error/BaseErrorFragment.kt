/*
 * Shows an error screen built from an ErrorScreenInputData passed in the fragment arguments under
 * "InputBundleArgumentKey". When that argument is absent, it falls back to a generic screen with a
 * try-again button. The companion's createNavigation packs the data into a NavigationAction for
 * the toBaseError route, so it and the argument lookup must use the same key. In onViewCreated the
 * image, title, message and button are filled in. The error's action then decides the exits: for
 * CLOSE, the toolbar back listener, the system back and the primary button all call
 * cancelVerification; for any other action the button calls navigateBack.
 */
package com.bravirex.sdk_components.featue_common.ui.error

import analytics.log
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bravirex.metamap_sdk.R
import app.ui.binding.ErrorDetailBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import errorscreen.buildErrorScreenInputData
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.loadImageResource
import verification.navigation.NavigationAction
import app.verification3.ErrorAction
import app.verification3.VerificationError

internal class BaseErrorFragment : BaseVerificationFragment(R.layout.metamap_fragment_base_error) {

    /**
     * Reading this forces inputData, so the arguments must already be set and, on the fallback
     * path, the fragment must be attached.
     */
    override val screenName: String by lazy { inputData.analytics.errorScreenName }

    // Fragment argument section
    private val inputData: ErrorScreenInputData by lazy {
        // The fallback calls requireContext, so the first access must happen while the fragment is
        // attached to a context.
        requireArguments().getParcelable<ErrorScreenInputData>("InputBundleArgumentKey")
            ?: buildDefaultInputData()
    }

    /**
     * Computed once from the error action and reused by the toolbar, the back handler and the
     * button, so all three always agree.
     */
    private val isCloseAction: Boolean by lazy {
        inputData.verificationError.verificationErrorAction == ErrorAction.CLOSE
    }

    private val primaryButtonName: String by lazy { inputData.analytics.primaryButtonName }

    // Fragment UI section
    private val binding: ErrorDetailBinding by ViewBindingProperty { fragment: Fragment ->
        ErrorDetailBinding.bind(fragment.requireView())
    }

    /**
     * For any action other than CLOSE, no back listener is set here and the toolbar keeps whatever
     * the base class configured.
     */
    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        if (isCloseAction) {
            toolbar.setOnBackClickListener {
                navigator.cancelVerification()
            }
        }
    }

    private fun buildDefaultInputData(): ErrorScreenInputData {
        val instructionResource = R.drawable.metamap_ic_error_other
        val heading = requireContext().getString(R.string.metamap_label_something_went_wrong)
        val subHeading = requireContext().getString(R.string.metamap_label_check_your_internet)
        val buttonLabel = requireContext().getString(R.string.metamap_label_try_again)

        return buildErrorScreenInputData(
            instructionResource,
            heading,
            subHeading,
            buttonLabel
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val verificationError = inputData.verificationError

        binding.errorImage.loadImageResource(inputData.drawableResource)
        binding.primaryButton.text = inputData.primaryButtonName

        // responseCode is checked first, so OTHER with a code still gets the prefix form. For
        // example, code 404 and heading "Failed" give "(404) Failed". OTHER with no code gives
        // "Failed (id)", and every other error gives just the heading.
        val titleBuilder = java.lang.StringBuilder()
        if (verificationError.responseCode != null) {
            titleBuilder.append("(${verificationError.responseCode}) ")
            titleBuilder.append(inputData.heading)
        } else if (verificationError == VerificationError.OTHER) {
            titleBuilder.append(inputData.heading)
            titleBuilder.append(" (${verificationError.id})")
        } else {
            titleBuilder.append(inputData.heading)
        }

        binding.errorTitle.text = titleBuilder.toString()
        binding.errorMessage.text = inputData.subHeading

        // UI Click handler section
        binding.primaryButton.setOnClickListener {
            onPrimaryButtonClick(it)
        }

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. It is
        // created enabled, so it handles back before callbacks registered earlier.
        if (isCloseAction) {
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        navigator.cancelVerification()
                    }
                }
            )
        }
    }

    /**
     * The logged name comes from analytics.primaryButtonName, not from the visible label, which is
     * inputData.primaryButtonName.
     */
    private fun onPrimaryButtonClick(buttonView: View) {
        log(
            UserActionEvent(
                ClickedEvent(),
                screenName,
                primaryButtonName
            )
        )

        if (isCloseAction) {
            navigator.cancelVerification()
        } else {
            navigator.navigateBack()
        }
    }

    companion object {
        /**
         * The data is stored under the same key that inputData reads, so the fragment reached by
         * this action shows exactly this input.
         */
        fun createNavigation(errorScreenInput: ErrorScreenInputData): NavigationAction =
            NavigationAction(
                R.id.toBaseError,
                bundleOf("InputBundleArgumentKey" to errorScreenInput)
            )
    }
}
