/*
 * Shows the selfie hint screen, whose primary button logs a "capturePhotoButton" click under the
 * "selfieHint" screen name and then navigates to the selfie camera.
 */
package com.bravirex.sdk_components.feature.selfie

import android.os.Bundle
import android.view.View
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.ui.binding.ActionImageTitleBinding
import analytics.EventLogger
import verification.navigation.NavigationAction
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment

internal class SelfieHintFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_selfie_hint) {

    /**
     * Binds the hint layout through ActionImageTitleBinding, and the lambda's requireView() only
     * succeeds while the view exists.
     */
    private val binding: ActionImageTitleBinding by ViewBindingDelegate { fragment ->
        ActionImageTitleBinding.bind(fragment.requireView())
    }

    override val screenName: String = "selfieHint"

    companion object HintDestination {
        /**
         * Builds the navigation action to this hint screen, which carries an empty Bundle.
         */
        fun createDestination() = NavigationAction(
            R.id.toSelfieHint,
            args = Bundle(),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.primaryButton.setOnClickListener(::onCaptureButtonClicked)
    }

    private fun onCaptureButtonClicked(view: View) {
        UserActionEvent(
            ClickedEvent(),
            screenName,
            "capturePhotoButton",
        ).let(EventLogger::log)

        // No arguments are passed, because the camera destination is always built with an empty
        // Bundle.
        navigator.navigateTo(SelfieCameraFragment.createDestination())
    }
}
