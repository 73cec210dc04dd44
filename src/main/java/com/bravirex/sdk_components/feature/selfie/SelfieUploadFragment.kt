/*
 * Displays the selfie at the path argument while a Koin-provided SelfieUploadViewModel, given that
 * path, uploads it. UploadStateCollector collects the view model's state flow while the view is
 * started. Success moves on to the next step, and errors come back through reportErrorAndNavigate.
 * A retry counter lives in the arguments bundle, and system back opens the exit screen instead of
 * returning to the preview.
 */
package com.bravirex.sdk_components.feature.selfie

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import app.analytics.events.FailedEvent
import analytics.EventLogger
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import org.koin.core.parameter.parametersOf
import verification.navigation.NavigationAction
import verification.navigation.VerificationNavigator
import app.biometry.AnalyticsEvent
import biometry.BiometryType
import java.io.File

internal class SelfieUploadFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_selfie_upload) {
    override val screenName = "selfieUpload"

    internal val path by lazy { requireArguments().getString(ARG_PATH)!! }

    private val binding by ViewBindingDelegate(SelfieUploadBindingFactory())

    /**
     * Not synchronized, and created on first read inside observeState's coroutine, where
     * parametersOf(path) passes the file path to the view model's definition.
     */
    private val viewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelLazyProvider(this, null, OwnerProvider(this)) { parametersOf(path) }
    )

    // Gives UploadStateCollector access to the protected navigator.
    internal val uploadNavigator: VerificationNavigator
        get() = navigator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.image.setImageURI(Uri.fromFile(File(path)))
        observeState()
        setUpBackNavigation()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.NONE)
    }

    internal fun reportErrorAndNavigate(
        destination: NavigationAction,
        code: String,
        message: String? = null
    ) {
        // The failure is logged with the count before it is incremented, so a first failure with
        // no stored count reports 0 and then stores 1.
        EventLogger.log(AnalyticsEvent(FailedEvent(code, message, retryCount), BiometryType.SELFIE.id))
        incrementRetryCount()
        // This screen is popped before the error destination is opened.
        navigator.navigateBack()
        navigator.navigateTo(destination)
    }

    /**
     * Defaults to 0 when absent, and createDestination never sets it.
     */
    private val retryCount: Int
        get() = requireArguments().getInt(ARG_RETRY_COUNT, 0)

    private fun incrementRetryCount() {
        requireArguments().putInt(ARG_RETRY_COUNT, retryCount + 1)
    }

    private fun setUpBackNavigation() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigator.navigateTo(ExitFragment.createNavigation())
            }
        })
    }

    private fun observeState() {
        // Tied to the view lifecycle, so collection pauses below STARTED and is cancelled when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collect(UploadStateCollector(this@SelfieUploadFragment))
        }
    }
    companion object SelfieUploadFactory {
        private const val ARG_PATH = "ARG_PATH"
        private const val ARG_RETRY_COUNT = "ARG_RETRY_COUNT"

        fun createDestination(pPhotoPath: String): NavigationAction {
            return NavigationAction(
                R.id.toSelfieUpload,
                Bundle().apply {
                    putString(ARG_PATH, pPhotoPath)
                }
            )
        }
    }
}
