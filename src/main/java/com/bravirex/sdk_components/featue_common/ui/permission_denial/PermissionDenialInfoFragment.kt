/*
 * Shows a screen explaining that camera or microphone access was denied, and sends the user to
 * this app's page in the system settings to grant it. The permission name arrives as a fragment
 * argument built by createNavigation. onViewCreated fills in the icon and texts for it and wires
 * the button. onResume checks the permission again each time the screen becomes active, including
 * on return from settings, and leaves the screen once it is granted.
 */
package com.bravirex.sdk_components.featue_common.ui.permission_denial

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import com.bravirex.metamap_sdk.R
import app.ui.binding.PrimaryActionBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import app.media.hasCameraPermission
import app.media.hasRecordAudioPermission
import app.media.loadImageResource
import app.media.setOnDebouncedClickListener
import verification.navigation.NavigationAction

internal class PermissionDenialInfoFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_permission_denial_info) {

    companion object {
        private const val ARG_PERMISSION = "ARG_PERMISSION"

        /**
         * Packs the permission string under ARG_PERMISSION so the lazy `permission` property can
         * read it back.
         */
        fun createNavigation(permission: String) = NavigationAction(
            destinationId = R.id.toPermissionDenialInfo,
            args = Bundle().apply {
                putString(ARG_PERMISSION, permission)
            }
        )
    }

    /**
     * Binds against the fragment's root view, so it can only be read once the view exists, from
     * onViewCreated on.
     */
    private val binding by ViewBindingDelegate { fragment: Fragment ->
        PrimaryActionBinding.bind(fragment.requireView())
    }
    private val permission by lazy {
        // The argument is set only by createNavigation; opening this screen without it
        // throws on first access.
        requireArguments().getString(ARG_PERMISSION)!!
    }

    override val screenName = "permissionDenialInfo"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showDeniedContent()
        setupPrimaryAction()
    }

    private fun setupPrimaryAction() {
        // The debounced click opens the system app-details screen, where the user can change the
        // denied permission.
        binding.primaryButton.setOnDebouncedClickListener {
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                ).apply {
                    // A "package" URI carrying this app's package name selects which app's details
                    // screen is shown.
                    data = Uri.fromParts("package", requireContext().packageName, null)
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume rather than once, so returning from the settings activity
        // picks up a newly granted permission; any permission other than these two returns early
        // without a check.
        val hasPermission = when (permission) {
            Manifest.permission.CAMERA -> requireContext().hasCameraPermission()
            Manifest.permission.RECORD_AUDIO -> requireContext().hasRecordAudioPermission()
            else -> return
        }

        // Leave this screen once the permission has been granted in the system settings
        if (hasPermission) {
            navigator.navigateBack()
        }
    }

    private fun showDeniedContent() {
        // Any other permission leaves the layout's icon and texts unchanged.
        when (permission) {
            Manifest.permission.CAMERA -> {
                binding.mainIcon.loadImageResource(R.drawable.metamap_ic_camera_access_denied)
                binding.titleText.text =
                    getString(R.string.metamap_title_camera_permission_denied)
                binding.subtitleText.text =
                    getString(R.string.metamap_subtitle_camera_permission_denied)
            }

            Manifest.permission.RECORD_AUDIO -> {
                binding.mainIcon.loadImageResource(R.drawable.metamap_ic_microphone_access_denied)
                binding.titleText.text =
                    getString(R.string.metamap_title_microphone_permission_denied)
                binding.subtitleText.text =
                    getString(R.string.metamap_subtitle_microphone_permission_denied)
            }
        }
    }
}
