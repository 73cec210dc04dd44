/*
 * Shows the final "done" screen after a verification. Both the Done button and the system back
 * press complete the verification through the navigator. Done also logs the click and deletes the
 * app data directory afterwards, while a back press does neither. The toolbar hides the close
 * icon, and an empty argument bundle leaves the base back arrow visible.
 */
package com.bravirex.sdk_components.featue_common.ui.common

import analytics.EventLogger
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.ui.binding.ImageTitleBinding
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.AppFileManager
import verification.navigation.NavigationAction

internal class VerificationSuccessFragment : BaseVerificationFragment(R.layout.metamap_fragment_verified) {
    override val screenName = "verificationSuccess"
    private val binding by ViewBindingDelegate { fragment -> ImageTitleBinding.bind(fragment.requireView()) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.primaryButton.text = requireContext().getString(R.string.metamap_label_done)
        binding.primaryButton.setOnClickListener(::onDoneClicked)
        binding.title.text = requireContext().getString(R.string.metamap_label_you_are_done)

        // Added after the base callback, so this one gets back presses first and the base back or
        // exit navigation never runs here.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Unlike Done, this path logs no click and leaves the data directory in place.
                    navigator.completeVerification()
                }
            },
        )
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        // Close is hidden because finishing is done through the Done button or back.
        toolbar.setCloseImageVisible(false)
    }

    private fun onDoneClicked(view: View) {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "doneButton"))
        navigator.completeVerification()
        // Runs after completeVerification, so files are cleared only once the flow has been marked
        // complete.
        AppFileManager.cleanDataDir(requireContext())
    }

    companion object {
        /**
         * The empty bundle means the new-step flag reads as false in the base class.
         */
        fun newDestination() = NavigationAction(R.id.toVerificationSuccess, Bundle())
    }
}
