/*
 * Shows the screen reached after a location fetch times out, with a retry button, an optional skip
 * link and a prompt that sends the user to the device location settings. Retry starts location
 * updates through LocationViewModel and, when GPS is on, shows progress, disables the button and
 * starts a timer of flowData.locationTimeOut. Each fix is checked against flowData.accuracy, and
 * the first one that passes is uploaded. Upload states collected in observeApiState drive the UI:
 * success moves to the next step, an error opens the error screen, a skip re-enables the button,
 * and idle draws the location-disabled prompt.
 */
package com.bravirex.sdk_components.feature.location.fragment

import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.location.LocationCallback
import com.bravirex.metamap_sdk.R
import app.ui.binding.PromptBinding
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceFlowData
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import errorscreen.buildErrorScreenInputData
import app.location.data.LocationInfo
import app.location.data.createEmptyLocationData
import verification.navigation.NavigationAction
import org.koin.androidx.viewmodel.ext.android.viewModel
import timer.TimerMetadata
import app.media.PermissionUtils
import app.media.PermissionUtils.isGpsEnabled
import app.verification3.VerificationError
import feature.location.viewmodel.LocationViewModel

internal class LocationFetchTimeOutErrorFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_location_fetch_timeout_error), LocationCallback {
    override val screenName: String = "locationFetchTimeOutErrorFragment"
    private val binding: PromptBinding by ViewBindingProperty { fragment: Fragment ->
        PromptBinding.bind(fragment.requireView())
    }
    /**
     * Resolved from the context on first read and then cached, so a first read while detached
     * leaves it null; every GPS check compares with true, so a null manager counts as GPS off.
     */
    private val locationManager: LocationManager? by lazy {
        context?.let { ContextCompat.getSystemService(it, LocationManager::class.java) }
    }
    /**
     * Registered while the fragment is constructed, as the Activity Result API requires
     * registration before the fragment is created. Coming back from settings retries if GPS is now
     * on and shows the alert again if it is still off.
     */
    private val gpsSettingLauncher = registerGpsSettingLauncher(::handleRetryClick, ::showGPSSettingAlert)
    private val locationViewModel: LocationViewModel by viewModel()
    private lateinit var flowData: LocationIntelligenceFlowData
    /**
     * Holds the last fix that passed the accuracy check; its accuracy is passed to the next
     * startLocationUpdates call, or 0f when there has been none.
     */
    private var lastLocationData: LocationInfo? = null
    companion object {
        private const val ARG_LOC_INT_KEY = "argLocationIntelligenceKey"

        /**
         * Returns a navigation action instead of a fragment, so the flow data reaches onCreate
         * only through the argument bundle.
         */
        fun newInstance(
            FDLocationIntelligenceIntelligence: LocationIntelligenceFlowData
        ) = NavigationAction(
            destinationId = R.id.toLocationFetchTimeOutError,
            args = bundleOf(ARG_LOC_INT_KEY to FDLocationIntelligenceIntelligence)
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments lack the flow data; it must be set here because
        // showLocationDisabledUi, requestLocation and onLocationReceived all read it.
        flowData = requireArguments().getParcelable(ARG_LOC_INT_KEY)!!
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeApiState()
    }


    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setBackImageVisible(false)
    }

    override fun onLocationReceived(locationData: LocationInfo) {
        // Fixes without an accuracy are ignored. With flowData.accuracy of 50, a 30 m fix is
        // uploaded, while an 80 m fix is dropped and updates keep running.
        val accuracy = locationData.accuracyInMeter ?: return
        if (accuracy <= flowData.accuracy) {
            // Updates and the timeout timer stop before the upload so only the first fix that
            // passes is sent and the timer cannot fire during the upload.
            resetProgressState()
            lastLocationData = locationData
            locationViewModel.uploadLocation(locationData, isSkipStep = false)
        }
    }

    override fun onError(exception: Exception) {
        showGPSSettingAlert()
    }

    private fun observeApiState() {
        // Tied to the view lifecycle, so collection pauses while the view is stopped and is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            locationViewModel.getUploadState().collect { state ->
                when (state) {
                    is LocationViewModel.UploadState.Uploading -> setProgressVisible(true)
                    is LocationViewModel.UploadState.Uploaded -> {
                        onFetchSucceeded()
                    }

                    is LocationViewModel.UploadState.Error -> {
                        val error = state.error.type
                        showFetchError(error)
                    }

                    is LocationViewModel.UploadState.UploadSkipped -> {
                        onFetchCancelledState()
                    }

                    is LocationViewModel.UploadState.UploadIdle -> showLocationDisabledUi()
                }
            }
        }
    }

    private fun setProgressVisible(shouldShowProgress: Boolean) {
        if (shouldShowProgress) {
            binding.pbApiProgressState.visibility = View.VISIBLE
        } else {
            binding.pbApiProgressState.visibility = View.GONE
        }
    }

    private fun showLocationDisabledUi() {
        binding.ivMain.setImageResource(R.drawable.metamap_ic_location_disabled)
        // The skip link appears only when the step is not mandatory.
        binding.utvSkip.isVisible = flowData.isMandatory.not()
        binding.btnPrimaryAction.setOnClickListener { handleRetryClick() }
        setupRetryButton()
    }

    private fun onFetchCancelledState() {
        // The timer is cancelled in each end state (skipped, error, success), so it cannot fire
        // after the flow has moved on.
        locationViewModel.cancelTimer()
        setProgressVisible(false)
        // Re-enables the button that requestLocation disabled while a fetch was running.
        binding.btnPrimaryAction.isEnabled = true
    }

    private fun showFetchError(error: VerificationError) {
        setProgressVisible(false)
        locationViewModel.cancelTimer()
        binding.btnPrimaryAction.isEnabled = true
        navigator.navigateTo(
            BaseErrorFragment.createNavigation(
                errorScreenInput = buildErrorScreenInputData(
                    icon = error.iconId,
                    heading = getString(error.title),
                    subHeading = getString(error.subtitle),
                    buttonLabel = getString(error.primaryButtonLabel),
                    error = error,
                )
            )
        )
        locationViewModel.resetUploadState()
    }

    private fun onFetchSucceeded() {
        setProgressVisible(false)
        locationViewModel.cancelTimer()
        binding.btnPrimaryAction.isEnabled = true
        navigator.navigateToNextStep()
    }

    private fun setupRetryButton() {
        // Skipping uploads empty location data that carries only the device name, OS version and
        // capture time, with isSkipStep set to true.
        binding.utvSkip.setOnClickListener {
            val captureTime = PermissionUtils.getCurrentTime()
            val deviceName = PermissionUtils.getDeviceName()
            val osVersionName = PermissionUtils.getOsVersionName()
            val info = createEmptyLocationData(deviceName, osVersionName, captureTime)
            locationViewModel.uploadLocationData(locationData = info, isSkipStep = true)
        }
    }

    private fun resetProgressState() {
        setProgressVisible(false)
        locationViewModel.resetLocation()
    }

    private fun requestLocation() {
        // Updates start even when GPS is off. The progress bar, the disabled button and the
        // timeout timer appear only when GPS reports as enabled.
        locationViewModel.startLocationUpdates(callback = this, accuracy = lastLocationData?.accuracyInMeter ?: 0f)
        if (locationManager?.isGpsEnabled() == true) {
            setProgressVisible(true)
            binding.btnPrimaryAction.isEnabled = false
            locationViewModel.startTimer(TimerMetadata(totalTime = flowData.locationTimeOut))
        }
    }

    private fun handleRetryClick() {
        requestLocation()
    }

    /**
     * The dialog cannot be cancelled, so its only exit is OK, which opens the location settings.
     * The settings result then goes through gpsSettingLauncher. This method runs from onError and
     * from the launcher's GPS-off branch, so the user is prompted again until GPS is turned on.
     */
    private fun showGPSSettingAlert(): AlertDialog? {
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.metamap_location_intelligence_gps_dialog_message))
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.metamap_lable_ok)) { dialog, _ ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            gpsSettingLauncher.launch(intent)
        }
        val alert = builder.create()
        alert?.show()
        return alert
    }

    // Checks the GPS state again once the user returns from the location settings screen.
    private fun registerGpsSettingLauncher(
        onGPSSettingOnHandler: () -> Unit,
        onGPSSettingOFFHandler: () -> Unit,
    ): ActivityResultLauncher<Intent> {
        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Runs when the user returns from the settings screen, whatever the result code is,
            // because only the current GPS state is checked.
            if (locationManager?.isGpsEnabled() == true) {
                onGPSSettingOnHandler()
            } else {
                onGPSSettingOFFHandler()
            }
        }
    }


}
