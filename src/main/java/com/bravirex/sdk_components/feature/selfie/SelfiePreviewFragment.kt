/*
 * Shows the captured selfie stored at the file path passed in the arguments and lets the user
 * continue with it or discard it. Upload hands the same path to the upload screen and keeps the
 * file, while retake and system back both delete the file and return to the previous screen. The
 * path reaches this screen only through createDestination, which writes it under the key the
 * fragment reads back.
 */
package com.bravirex.sdk_components.feature.selfie

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.AppFileManager
import analytics.EventLogger
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import verification.navigation.NavigationAction
import java.io.File

internal class SelfiePreviewFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_selfie_preview) {

    /**
     * screenName also fills the screen field of the click events logged below.
     */
    override val screenName = "selfiePreview"

    private val binding by ViewBindingDelegate(SelfiePreviewBindingFactory())

    /**
     * Read on first access, and the !! throws if the fragment was opened without the path
     * argument.
     */
    private val path by lazy { requireArguments().getString(ARG_PATH)!! }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.mainImage.setImageURI(Uri.fromFile(File(path)))
        binding.uploadImage.setOnClickListener { onUploadClicked() }
        binding.retryImage.setOnClickListener { onRetakeClicked() }
        // Added after the base's back callback, so this one handles back. Back deletes the
        // captured file, just like retake.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AppFileManager.removeFile(path)
                navigator.navigateBack()
            }
        })
    }

    private fun onUploadClicked() {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "uploadButton"))
        // The file is kept here because the upload screen displays and sends it, and removes it
        // once the upload succeeds.
        navigator.navigateTo(SelfieUploadFragment.createDestination(path))
    }

    private fun onRetakeClicked() {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "retakeButton"))
        AppFileManager.removeFile(path)
        navigator.navigateBack()
    }

    companion object SelfiePreviewFactory {
        private const val ARG_PATH = "ARG_PATH"

        /**
         * Stores the path under ARG_PATH, the key the path property reads.
         */
        fun createDestination(pPath: String): NavigationAction {
            return NavigationAction(
                R.id.toSelfiePreview,
                Bundle().apply { putString(ARG_PATH, pPath) }
            )
        }
    }
}
