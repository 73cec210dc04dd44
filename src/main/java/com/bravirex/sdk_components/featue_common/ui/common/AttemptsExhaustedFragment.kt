/*
 * Shows a final error screen for a verification that cannot go on. The image, title and button
 * label are picked from the VerificationType that createNavigation stores in the arguments. The
 * primary button cancels the whole verification through the navigator. The toolbar back arrow is
 * hidden, and a BackPressedCallback registered on the view lifecycle consumes back presses, so the
 * button is the only way out.
 */
package com.bravirex.sdk_components.featue_common.ui.common

import android.os.Bundle
import android.view.View
import app.media.loadImageResource
import app.ui.binding.ImageTitleBinding
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import verification.navigation.NavigationAction

internal class AttemptsExhaustedFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_attempts_exhausted) {

    override val screenName = "error"

    /**
     * Built by ViewBindingFactory from the fragment's current view.
     */
    private val binding: ImageTitleBinding by ViewBindingDelegate(ViewBindingFactory())

    enum class VerificationType {
        INVALID_CONFIGURATION,
        EMAIL_VERIFICATION_ATTEMPTS_EXHAUSTED,
        PHONE_VERIFICATION_ATTEMPTS_EXHAUSTED
    }

    private val verificationType: VerificationType by lazy {
        // The argument must be a VerificationType name, as createNavigation stores it. If it is
        // missing, this throws NullPointerException. If it is unknown, valueOf throws
        // IllegalArgumentException.
        VerificationType.valueOf(requireArguments().getString(ARG_VERIFICATION_TYPE)!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupContent()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setBackImageVisible(false)
    }

    private fun setupListeners() {
        with(binding) {
            primaryButton.setOnClickListener(::onCloseClick)
        }
        // Registered with viewLifecycleOwner so the callback is removed when the view is
        // destroyed; while it is active, it swallows back presses.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            BackPressedCallback(),
        )
    }

    /**
     * The view parameter is there only to match the click-listener signature.
     */
    private fun onCloseClick(view: View) {
        navigator.cancelVerification()
    }

    private fun setupContent() {
        // Each branch sets the button label, title and image; only the phone case uses a cancel
        // label instead of close.
        when (verificationType) {
            VerificationType.INVALID_CONFIGURATION -> {
                binding.primaryButton.text = getString(R.string.metamap_label_close)
                binding.title.text = getString(R.string.metamap_label_something_went_wrong)
                binding.ivImage.loadImageResource(R.drawable.metamap_ic_error_other)
            }

            VerificationType.EMAIL_VERIFICATION_ATTEMPTS_EXHAUSTED -> {
                binding.primaryButton.text = getString(R.string.metamap_label_close)
                binding.title.text = getString(R.string.metamap_error_description_too_many_resends)
                binding.ivImage.loadImageResource(R.drawable.metamap_ic_email_verification_step)
            }

            VerificationType.PHONE_VERIFICATION_ATTEMPTS_EXHAUSTED -> {
                binding.primaryButton.text = getString(R.string.metamap_label_cancel_button)
                binding.title.text = getString(R.string.metamap_label_sms_check_noattemps)
                binding.ivImage.loadImageResource(R.drawable.metamap_img_phone)
            }
        }
    }

    companion object {
        private const val ARG_VERIFICATION_TYPE = "ARG_VERIFICATION_TYPE"

        /**
         * Stores the enum's name, which verificationType turns back into the constant with
         * valueOf, so renaming a constant changes what is stored.
         */
        fun createNavigation(verificationType: VerificationType): NavigationAction {
            return NavigationAction(
                destinationId = R.id.toAttemptExhausted,
                args = Bundle().apply {
                    putString(ARG_VERIFICATION_TYPE, verificationType.name)
                },
            )
        }
    }
}
