/*
 * Asks the user to confirm leaving the verification or to keep going. Cancel logs the click, ends
 * the verification through the navigator, and then deletes the app data directory. Continue logs
 * the click and goes back. It reuses the base toolbar but hides the close icon, since this screen
 * is already the exit choice.
 */
package com.bravirex.sdk_components.featue_common.ui.common

import analytics.EventLogger
import android.os.Bundle
import android.view.View
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.ui.binding.ContinueVerificationBinding
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.AppFileManager
import verification.navigation.NavigationAction

internal class ExitFragment : BaseVerificationFragment(R.layout.metamap_fragment_exit) {
    override val screenName = "verificationExit"
    /**
     * Binds to requireView, so it is only usable while the view exists.
     */
    private val binding by ViewBindingDelegate { fragment -> ContinueVerificationBinding.bind(fragment.requireView()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionPrimaryButton.setOnClickListener(::onCancelClicked)
        // Registered after super, which has already set up the base back callback.
        binding.continueButton.setOnClickListener(::onContinueClicked)
    }

    private fun onCancelClicked(view: View) {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "cancelButton"))
        navigator.cancelVerification()
        // Runs after cancelVerification, so stored files are removed once the flow has ended.
        AppFileManager.cleanDataDir(requireContext())
    }

    private fun onContinueClicked(view: View) {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "continueButton"))
        navigator.navigateBack()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setCloseImageVisible(false)
    }

    companion object {
        /**
         * The empty bundle leaves the new-step flag false, so this screen shows a back arrow and
         * back presses navigate back.
         */
        fun createNavigation() = NavigationAction(R.id.toExit, Bundle())
    }
}
