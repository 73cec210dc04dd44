/*
 * Runs the location-permission step of a verification flow. It picks the configuration passed in
 * its arguments, shows a screen for each permission state and uploads a location fix that is
 * accurate enough. Two collectors tie the view to the view model while the view is started.
 * Permission-state emissions redraw the prompt, and upload-state emissions move the flow to the
 * next step or to an error screen. Pressing continue starts location updates with this fragment as
 * the callback, and onLocationReceived and onError feed back into the upload or the GPS dialog.
 */
package com.bravirex.sdk_components.feature.location.fragment

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceFlowData
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.ui.binding.PromptBinding
import app.verification3.VerificationError
import errorscreen.buildErrorScreenInputData
import app.location.LocationCallback
import app.location.data.LocationInfo
import app.location.data.createEmptyLocationData
import verification.navigation.NavigationAction
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.media.PermissionUtils
import app.media.PermissionUtils.askForLocation
import app.media.PermissionUtils.hasLocationPermission
import app.media.PermissionUtils.isGpsEnabled
import app.media.PermissionUtils.openAppSettings
import timer.TimerMetadata
import feature.location.viewmodel.LocationViewModel

/**
 * Acts as its own LocationCallback: handleContinueClick passes `this` to the view model, which
 * then calls onLocationReceived and onError.
 */
internal class VerifyLocationFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_verify_location),
    LocationCallback {

    /**
     * Reads views through BindingFactory, so it is only usable between view creation and view
     * destruction.
     */
    private val binding: PromptBinding by ViewBindingDelegate(BindingFactory())

    override val screenName = "LocationFragment"
    private val locationViewModel by viewModel<LocationViewModel>()

    /**
     * Reads the flow configuration stored under the key that createArguments writes, falling back
     * to empty flow data when it is absent. Accuracy, timeout and the mandatory flag all come from
     * here.
     */
    private val locationData by lazy {
        requireArguments().getParcelable<LocationIntelligenceFlowData?>("argLocationIntelligenceKey")
            ?: locationViewModel.createEmptyFlowData()
    }

    /**
     * Stays null if the context was missing on first access, because lazy caches that null and
     * never retries.
     */
    private val locationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        context?.getSystemService<LocationManager>()
    }

    /**
     * Maps the three prompt outcomes to PermissionState values, which the collector in
     * updatePreviousPermissionState turns into screens.
     */
    private val permissionLauncher =
        askForLocation(
            Manifest.permission.ACCESS_FINE_LOCATION,
            ::updatePermissionGranted,
            ::updatePermissionDeny,
            ::updateNeverAskAgain
        )

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is started. On return from the system settings, the result is ignored.
     * If GPS is on, the continue action is repeated. If it is still off, nothing happens.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        locationManager?.takeIf { it.isGpsEnabled() }?.let { handleContinueClick() }
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        toolbar.setBackImageVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips this step at once when the view model reports location as already enabled, before
        // any view is built.
        if (locationViewModel.isLocationEnabled()) navigator.navigateToNextStep()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts both collectors. Each runs only while the view lifecycle is at least STARTED.
        updatePreviousPermissionState()
        onApiStateChanged()
    }

    /**
     * This runs on every resume, including the return from app settings, so a permission granted
     * there is picked up. While it is still missing, the system prompt is launched only while the
     * user has not answered it yet (idle), never again after a denial.
     */
    override fun onResume() {
        super.onResume()
        if (requireContext().hasLocationPermission()) {
            locationViewModel.setPermissionState(
                LocationViewModel.PermissionState.Granted(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        } else if (locationViewModel.getPermissionState().value == LocationViewModel.PermissionState.PermissionIdle) permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Asks for updates at the configured accuracy. Each fix then arrives in onLocationReceived,
     * and failures arrive in onError.
     */
    private fun requestLocationUpdates(callback: LocationCallback) {
        locationViewModel.startLocationUpdates(callback, locationData.accuracy)
    }

    /**
     * Times the fetch using the configured locationTimeOut.
     */
    private fun startLocationFetch() {
        locationViewModel.startTimer(TimerMetadata(locationData.locationTimeOut))
    }

    private fun cancelLocationFetch() {
        locationViewModel.stopLocationUpdates()
    }

    private fun showLocationEnabledState() {
        binding.apply {
            ivMain.setImageResource(R.drawable.metamap_ic_location_enabled)
            // The skip link is offered only when location is not mandatory.
            utvSkip.isVisible = !locationData.isMandatory
            tvTitle.text = getString(R.string.metamap_thankyou_providing_location)
            tvSubtitle.text = getString(R.string.metamap_can_proceed_verification)
            btnPrimaryAction.text = getString(R.string.metamap_label_continue)
            btnPrimaryAction.setOnClickListener { handleContinueClick() }
            bindSkipClick(binding)
        }
    }

    /**
     * Used after "never ask again". The system prompt can no longer appear, so the button opens
     * the app settings instead, and onResume picks up a grant made there.
     */
    private fun showPermissionDisabledState() {
        binding.apply {
            ivMain.setImageResource(R.drawable.metamap_ic_location_disabled)
            utvSkip.isVisible = !locationData.isMandatory
            tvTitle.text = getString(R.string.metamap_could_not_access_location)
            tvSubtitle.text = getString(R.string.metamap_location_disabled_desc_never_ask_again)
            btnPrimaryAction.text = getString(R.string.metamap_open_location_settings)
            btnPrimaryAction.setOnClickListener { this@VerifyLocationFragment.openAppSettings() }
            bindSkipClick(binding)
        }
    }

    /**
     * Used after a plain denial. The system prompt can still appear, so the button asks again.
     */
    private fun showPermissionDeniedState() {
        binding.apply {
            ivMain.setImageResource(R.drawable.metamap_ic_location_disabled)
            utvSkip.isVisible = !locationData.isMandatory
            btnPrimaryAction.text = getString(R.string.metamap_grant_location_access)
            tvSubtitle.text = getString(R.string.metamap_location_disabled_desc)
            btnPrimaryAction.setOnClickListener { requestLocationPermission() }
            bindSkipClick(binding)
        }
    }

    private fun updateNeverAskAgain(permission: String) = locationViewModel.setPermissionState(
        LocationViewModel.PermissionState.NeverAskAgain(permission)
    )

    private fun updatePermissionDeny(permission: String) = locationViewModel.setPermissionState(
        LocationViewModel.PermissionState.Deny(permission)
    )

    private fun updatePermissionGranted(permission: String) = locationViewModel.setPermissionState(
        LocationViewModel.PermissionState.Granted(permission)
    )

    /**
     * Redraws the screen for every permission-state emission: idle asks for access, granted offers
     * continue, denied offers another prompt, and never-ask-again offers settings.
     */
    private fun updatePreviousPermissionState() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            locationViewModel.getPermissionState().collect { value ->
                when (value) {
                    is LocationViewModel.PermissionState.PermissionIdle -> showAllowAccessState()
                    is LocationViewModel.PermissionState.Granted -> onLocationEnabled()
                    is LocationViewModel.PermissionState.Deny -> onPermissionDeniedState()
                    is LocationViewModel.PermissionState.NeverAskAgain -> onLocationDisabled()
                }
            }
        }
    }

    private fun requestLocationPermission() {
        // Guards against launching the prompt when permission is already held, for example after a
        // grant made in the settings.
        if (!requireContext().hasLocationPermission()) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private fun showAllowAccessState() {
        binding.apply {
            ivMain.setImageResource(R.drawable.metamap_ic_location_enabled)
            tvTitle.text = getString(R.string.metamap_please_allow_location_access)
            tvSubtitle.text = getString(R.string.metamap_enable_location_desc)
            btnPrimaryAction.text = getString(R.string.metamap_allow_locaiton_access)
            btnPrimaryAction.setOnClickListener {
                // Launches the prompt directly, without the permission check done in
                // requestLocationPermission.
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    private fun bindSkipClick(binding: PromptBinding) {
        // Skipping uploads an empty location record, stamped with the current time, device name
        // and OS version and flagged isSkipStep. Its outcome arrives through the upload-state
        // collector.
        binding.utvSkip.setOnClickListener {
            locationViewModel.uploadLocationData(
                createEmptyLocationData(
                    locationUpdateTime = PermissionUtils.getCurrentTime(),
                    deviceName = PermissionUtils.getDeviceName(),
                    osVersion = PermissionUtils.getOsVersionName()
                ),
                isSkipStep = true
            )
        }
    }

    private fun onLocationEnabled() {
        showLocationEnabledState()
    }

    private fun onLocationDisabled() {
        // Stops any running location updates, since they cannot succeed without permission.
        cancelLocationFetch()
        showPermissionDisabledState()
    }

    private fun onPermissionDeniedState() {
        cancelLocationFetch()
        showPermissionDeniedState()
    }

    private fun onApiStateChanged() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Each upload state drives the view. Uploading shows progress. Error opens the error
            // screen, then resets so the state leaves Error. Uploaded moves to the next step.
            // UploadSkipped opens the timeout error screen. Any other state is ignored.
            locationViewModel.getUploadState().collect { value ->
                when (value) {
                    is LocationViewModel.UploadState.Uploading -> setProgressVisibility(true)
                    is LocationViewModel.UploadState.Error -> {
                        onApiError(value.error.type)
                        locationViewModel.resetUploadState()
                    }
                    is LocationViewModel.UploadState.Uploaded -> onLocationTimeout()
                    is LocationViewModel.UploadState.UploadSkipped -> onLocationTimeoutError()
                    else -> {} // Do nothing
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed without pressing OK, which opens the device location settings
     * through settingsLauncher.
     */
    private fun showGpsDialog(): AlertDialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.run {
            setCancelable(false)
            setMessage(getString(R.string.metamap_location_intelligence_gps_dialog_message))
                .setCancelable(false)
            setPositiveButton(getString(R.string.metamap_lable_ok)) { _, _ ->
                settingsLauncher.launch(Intent(ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }
        return builder.create().apply { show() }
    }

    private fun setProgressVisibility(shouldShowProgress: Boolean) {
        binding.pbApiProgressState.visibility =
            if (shouldShowProgress) View.VISIBLE else View.GONE
    }

    private fun handleContinueClick() {
        // Updates are requested even with GPS off. In that case only this request happens, and the
        // button stays enabled.
        requestLocationUpdates(this)

        locationManager
            ?.takeIf { it.isGpsEnabled() }
            ?.let {
                // With GPS on, the button is disabled so a second fetch cannot start, and it is
                // re-enabled only by onLocationTimeoutError or onApiError.
                binding.btnPrimaryAction.isEnabled = false
                setProgressVisibility(true)
                startLocationFetch()
            }
    }

    /**
     * Reached when the upload finishes. It hides progress, stops the timer and leaves this step.
     */
    fun onLocationTimeout() {
        setProgressVisibility(false)
        locationViewModel.cancelTimer()
        navigator.navigateToNextStep()
    }

    /**
     * Reached on UploadSkipped. It opens the timeout error screen with the same flow data, resets
     * the upload state and re-enables the button for when the user comes back.
     */
    private fun onLocationTimeoutError() {
        locationViewModel.cancelTimer()
        navigator.navigateTo(LocationFetchTimeOutErrorFragment.newInstance(locationData))
        locationViewModel.resetUploadState()
        binding.btnPrimaryAction.isEnabled = true
    }

    /**
     * Builds the error screen from the error's icon and string resources, then re-enables the
     * button.
     */
    fun onApiError(error: VerificationError) {
        setProgressVisibility(false)
        locationViewModel.cancelTimer()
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
        binding.btnPrimaryAction.isEnabled = true
    }

    override fun onError(exception: Exception) {
        // Ignores the exception itself. The GPS dialog appears only when the failure happens while
        // GPS is off, and otherwise nothing is shown.
        locationManager?.takeIf { !it.isGpsEnabled() }?.let {
            showGpsDialog()
        }
    }

    override fun onLocationReceived(locationData: LocationInfo) {
        // The parameter shadows the property, so `this.locationData` is the flow configuration. A
        // fix is uploaded only if its accuracy is known and at most the required value. For
        // example, with 50 m required, a 30 m fix is uploaded, while an 80 m fix or a fix without
        // accuracy is ignored and the updates continue.
        val accuracy = locationData.accuracyInMeter
        if (accuracy != null && accuracy <= this.locationData.accuracy) {
            // Stops the updates and the timeout timer, so the timer cannot fire during the upload.
            locationViewModel.resetLocation()
            locationViewModel.uploadLocation(locationData, isSkipStep = false)
        }
    }

    companion object {
        /**
         * Stores the flow data under the same key that `locationData` reads, and targets the
         * verify-location destination.
         */
        fun createArguments(
            FDLocationIntelligenceIntelligence: LocationIntelligenceFlowData
        ): NavigationAction {
            return NavigationAction(
                destinationId = R.id.toVerifyLocation,
                args = bundleOf(
                    "argLocationIntelligenceKey" to FDLocationIntelligenceIntelligence
                )
            )
        }
    }
}
