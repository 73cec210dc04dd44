/*
 * Shows the screen that starts a verification. It lists the flow's steps without the consent step
 * and shows an agreement notice with a tappable privacy-policy link. When Start is pressed, it
 * either begins location tracking or resumes the verification flow straight away. Location upload
 * states from LocationViewModel then decide whether to show progress, an error screen or the
 * timeout screen, or to resume the flow. onViewCreated must read the poll interval and start the
 * upload observer; a flow with no steps leaves early, before any listeners are attached.
 */
package com.bravirex.sdk_components.feature.start_verification

import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import analytics.EventLogger
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.media.PermissionUtils
import app.ui.binding.VerificationStepsBinding
import app.verification.ui.VerificationPreviewAdapter
import app.verification.ui.StartVerificationViewModel
import app.verification3.VerificationError
import com.bravirex.metamap_sdk.R
import prefetch.PrefetchDataHolder
import com.bravirex.sdk_components.common.models.clean.verification.ConsentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceStep
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingDelegate
import com.bravirex.sdk_components.featue_common.ui.common.AttemptsExhaustedFragment
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import errorscreen.buildErrorScreenInputData
import com.bravirex.sdk_components.feature.location.fragment.LocationFetchTimeOutErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import feature.location.viewmodel.LocationViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import verification.navigation.NavigationAction
import kotlinx.coroutines.launch
import timer.TimerMetadata

internal class StartVerificationFragment : BaseVerificationFragment(R.layout.metamap_fragment_start_verification) {

    override val screenName = "verificationStart"
    /**
     * Location timeout handed to TimerMetadata when tracking starts; it holds 0 until
     * onViewCreated copies locationTimeOut from the location step, or 100 when there is none.
     */
    private var pollInterval = 0

    private val stepsViewModel by viewModel<StartVerificationViewModel>()
    private val binding: VerificationStepsBinding by ViewBindingDelegate { fragment: Fragment ->
        VerificationStepsBinding.bind(fragment.requireView())
    }
    private val prefetchDataHolder by inject<PrefetchDataHolder>()
    private val locationViewModel by viewModel<LocationViewModel>()
    /**
     * Lazily finds the first step whose exact runtime class is LocationIntelligenceStep (a
     * subclass would not match, unlike the is check in isLocationReady), or null when there is
     * none.
     */
    private val locationStep: LocationIntelligenceStep? by lazy {
        verificationFlow.verificationSteps.find { it::class.java == LocationIntelligenceStep::class.java }
            as? LocationIntelligenceStep
    }

    companion object {
        fun createRoute(): NavigationAction {
            return NavigationAction(R.id.startVerificationFragment, bundleOf())
        }
    }

    /**
     * True only when all of these hold: a location step exists, the location service is available,
     * GPS is enabled and location permission is granted. If any one fails, startLocationFlow skips
     * tracking and resumes the flow.
     */
    private fun isLocationReady(): Boolean {
        val locationStepExist = verificationFlow.verificationSteps.any { it is LocationIntelligenceStep }
        val locationManager =
            ContextCompat.getSystemService(requireContext(), LocationManager::class.java)
        return locationStepExist &&
            locationManager != null &&
            with(PermissionUtils) { locationManager.isGpsEnabled() } &&
            with(PermissionUtils) { requireContext().hasLocationPermission() }
    }

    private fun startLocationFlow() {
        if (isLocationReady()) {
            setProgressVisible(true)
            // Accuracy falls back to 200f when there is no location step or its location settings
            // are null; progress stays shown until an upload state hides it.
            locationViewModel.startTracking(TimerMetadata(pollInterval), locationStep?.verificationFDLocationIntelligence?.accuracy ?: 200f)
        } else {
            navigator.resumeVerificationFlow()
        }
    }

    private fun setupConsentAdapter() {
        val adapter = VerificationPreviewAdapter(
            verificationFlow,
            excludingFlowList = listOf(ConsentVerificationStep::class.java)
        )
        binding.stepsList.adapter = adapter
    }

    private fun observeLocationUploadState() {
        // Runs on the view model's dispatcher within the view lifecycle, so collection stops when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(locationViewModel.getDispatcher()) {
            locationViewModel.getUploadState().collect { locationUploadState ->
                setProgressVisible(false)
                when (locationUploadState) {
                    is LocationViewModel.UploadState.Uploading -> setProgressVisible(true)
                    is LocationViewModel.UploadState.Error -> {
                        showLocationUploadError(locationUploadState.error.type)
                        // Clears the Error state once the error screen has been requested.
                        locationViewModel.resetUploadState()
                    }

                    is LocationViewModel.UploadState.Uploaded -> navigateBack()
                    is LocationViewModel.UploadState.UploadSkipped -> showLocationTimeoutError()
                    else -> Unit
                }
            }
        }
    }

    fun showLocationTimeoutError() {
        navigator.navigateTo(LocationFetchTimeOutErrorFragment.newInstance(locationStep!!.verificationFDLocationIntelligence))
    }

    fun showLocationUploadError(uploadError: VerificationError) {
        val error = buildErrorScreenInputData(
            uploadError.iconId,
            getString(uploadError.title),
            getString(uploadError.subtitle),
            getString(uploadError.primaryButtonLabel),
            error = uploadError
        )
        navigator.navigateTo(BaseErrorFragment.createNavigation(error))
    }

    fun navigateBack() {
        navigator.resumeVerificationFlow()
    }

    private fun onStartClicked(view: View) {
        EventLogger.log(UserActionEvent(ClickedEvent(), screenName, "startButton"))
        startLocationFlow()
    }

    /**
     * Shows or hides the progress bar; it is called from the start flow and from every
     * upload-state emission.
     */
    fun setProgressVisible(shouldShowProgress: Boolean) = with(binding) {
        progressBar.isVisible = shouldShowProgress
    }

    private fun setClickableText(
        wholeValue: String,
        textView: TextView?,
        clickableValue: Array<String>,
        clickableSpans: Array<ClickableSpan>,
    ) {
        val spannable = SpannableString(wholeValue)
        for (idx in clickableValue.indices) {
            val clickableSpan = clickableSpans[idx]
            val start = wholeValue.indexOf(clickableValue[idx])
            val end = start + clickableValue[idx].length
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView!!.apply {
            // A transparent highlight hides the tap highlight, and LinkMovementMethod is what lets
            // the ClickableSpan receive taps at all.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            setText(spannable, TextView.BufferType.SPANNABLE)
        }
    }

    private fun setupAgreementText() {
        // Opens the privacy policy URI from the SDK config in a viewing activity, and uses a fixed
        // default URI when the config or its URI is null.
        val agreementNoticeLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(prefetchDataHolder.sdkConfig?.privacyPolicyUri ?: "https://company.example/privacypolicy")
                    )
                )
            }
        }

        val wholeAgreementNotice = getString(R.string.metamap_label_agreement)
        // This label must appear word for word inside the agreement string, or setClickableText
        // fails.
        val privacyLabel = getString(R.string.metamap_label_user_terms_and_privacy_notice)
        setClickableText(
            wholeAgreementNotice,
            binding.termsText,
            arrayOf(privacyLabel),
            arrayOf(agreementNoticeLink)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here so the value is ready before any Start click reaches startTracking.
        pollInterval = locationStep?.verificationFDLocationIntelligence?.locationTimeOut ?: 100
        // A flow with no steps goes to the invalid-configuration screen, and the return skips the
        // adapter, click listener, back callback and upload observer.
        if (verificationFlow.verificationSteps.isEmpty()) {
            navigator.navigateTo(
                AttemptsExhaustedFragment.createNavigation(AttemptsExhaustedFragment.VerificationType.INVALID_CONFIGURATION)
            )
            return
        }

        // Web steps need translations before the list is built, so the adapter is set only when
        // the view model reports Success. Each further Success emission sets a new adapter again.
        val webSteps = verificationFlow.verificationSteps.filterIsInstance<WebVerificationStep>()
        if (webSteps.isEmpty()) {
            setupConsentAdapter()
        } else {
            stepsViewModel.fillMerlinStepsTranslations(verificationFlow)
            // launchWhenStarted suspends collection while the view is below STARTED.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                stepsViewModel.state.collect { state ->
                    if (state is StartVerificationViewModel.ViewState.Success) {
                        setupConsentAdapter()
                    }
                }
            }
        }

        setupAgreementText()
        // A click logs the startButton event and then runs startLocationFlow.
        binding.primaryButton.setOnClickListener(::onStartClicked)
        // Bound to the view lifecycle. Back cancels the verification instead of popping this
        // screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigator.cancelVerification()
                }
            }
        )

        // Started last, after the list, text and listeners are set up.
        observeLocationUploadState()
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        // The logo is set only when the flow provides a URL.
        verificationFlow.logoUrl?.let { toolbar.setLogo(it) }
        // A language fixed by the host leaves nothing to choose.
        val isLanguageFixed = prefetchDataHolder.config?.language != null
        toolbar.setChooseLanguageVisible(!isLanguageFixed)
        // The toolbar back image is hidden because back presses are handled by the callback, which
        // cancels the verification.
        toolbar.setBackImageVisible(false)
    }
}
