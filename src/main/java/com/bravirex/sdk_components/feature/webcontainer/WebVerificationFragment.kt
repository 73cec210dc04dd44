/*
 * Shows a web verification page in a WebView and drives the step from the view model's state flow.
 * The page reports back through AndroidBridge, which forwards its messages to the view model's
 * callback. Each collected state sets the progress bar and then sends a handshake into the page,
 * logs analytics, or navigates to the next step, the exit screen or an error screen. onViewCreated
 * starts the view model, registers back handling and begins collecting. The WebView is set up once
 * per view behind a flag, and onDestroyView resets that flag together with the cached root view.
 */
package com.bravirex.sdk_components.feature.webcontainer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import analytics.EventLogger
import analytics.webverification.WebVerificationAnalyticsEvent
import app.analytics.events.FailedEvent
import app.analytics.events.LoadedEvent
import app.analytics.events.ProcessedEvent
import app.ui.binding.WebVerificationBinding
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import errorscreen.buildErrorScreenInputData
import webverification.WebVerificationViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import verification.navigation.NavigationAction

/**
 * The layout id passed to the base class is the same layout that onCreateView inflates itself.
 */
internal class WebVerificationFragment : BaseVerificationFragment(R.layout.metamap_fragment_web_verification) {

    private var rootView: View? = null
    /**
     * Koin builds the view model with the verification type as its parameter, so it is first
     * touched only after arguments exist, in onViewCreated.
     */
    private val viewModel by viewModel<WebVerificationViewModel> { parametersOf(requireVerificationType()) }
    private var webViewInitialized: Boolean = false
    /**
     * The binding reads requireView, so it is usable only between onCreateView and onDestroyView.
     */
    private val binding by ViewBindingProperty { fragment: Fragment -> WebVerificationBinding.bind(fragment.requireView()) }

    /**
     * Throws if the fragment has no arguments or no string under ARG_PATH; createNavigation is
     * what supplies that string.
     */
    private val verificationType by lazy { requireArguments().getString(ARG_PATH)!! }

    private fun requireBinding() = binding

    private fun requireViewModel() = viewModel

    private fun requireVerificationType(): String {
        return verificationType
    }

    /**
     * The callback is enabled from the start and tied to the view lifecycle, so it is removed with
     * the view. A back press first steps back through the WebView's history and opens the exit
     * screen only when that history is empty.
     */
    private fun registerBackHandler() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (requireBinding().webView.canGoBack()) {
                        requireBinding().webView.goBack()
                    } else {
                        navigator.navigateTo(ExitFragment.createNavigation())
                    }
                }
            }
        )
    }

    private fun observeState() {
        // Collection runs only while the view is at least started and suspends when it stops, so
        // states are acted on only while the screen is visible.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            requireViewModel().stateFlow()
                .collect { state ->
                    when (state) {
                        is WebVerificationViewModel.State.Loading -> {
                            requireBinding().progressBar.visibility = View.VISIBLE

                        }
                        is WebVerificationViewModel.State.Ready -> {
                            requireBinding().progressBar.visibility = View.INVISIBLE

                            // evaluateJavascript must run on the main thread; the script
                            // dispatches a message event of type Handshake into the page once the
                            // view model reports Ready.
                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                requireBinding().webView.evaluateJavascript(
                                    "javascript: window.dispatchEvent(new CustomEvent('message', { detail: {type: 'Handshake'  , payload: undefined}}));", null
                                )
                            }
                        }
                        is WebVerificationViewModel.State.Next -> {
                            // Next hides the progress bar and moves on without logging, while
                            // Completed logs a processed event first.
                            requireBinding().progressBar.visibility = View.INVISIBLE
                            navigator.navigateToNextStep()
                        }
                        is WebVerificationViewModel.State.Completed -> {
                            EventLogger.log(WebVerificationAnalyticsEvent(verificationType = requireVerificationType() , analyticsEvent = ProcessedEvent()))
                            navigator.navigateToNextStep()
                        }
                        is WebVerificationViewModel.State.Timeout -> {
                            requireBinding().progressBar.visibility = View.INVISIBLE
                            // The failure event carries the code "408" and a loading-timeout
                            // message before the timeout error screen opens.
                            EventLogger.log(WebVerificationAnalyticsEvent(verificationType = requireVerificationType(), analyticsEvent = FailedEvent("408", "Web Url loading Timeout", 0)))
                            navigator.navigateTo(
                                BaseErrorFragment.createNavigation(
                                    buildErrorScreenInputData(
                                        icon = R.drawable.metamap_ic_error_other,
                                        heading = getString(R.string.metamap_label_timeout),
                                        subHeading = getString(R.string.metamap_label_check_your_internet),
                                        buttonLabel = getString(R.string.metamap_label_try_again)
                                    )
                                )
                            )
                        }
                        is WebVerificationViewModel.State.Close -> {
                            requireBinding().progressBar.visibility = View.INVISIBLE
                            navigator.navigateTo(ExitFragment.createNavigation())

                        }
                        is WebVerificationViewModel.State.Error -> {
                            // A generic error screen is shown without a subheading, and nothing is
                            // logged here.
                            requireBinding().progressBar.visibility = View.INVISIBLE
                            navigator.navigateTo(
                                BaseErrorFragment.createNavigation(
                                    buildErrorScreenInputData(
                                        icon = R.drawable.metamap_ic_error_other,
                                        heading = getString(R.string.metamap_label_something_went_wrong),
                                        subHeading = null,
                                        buttonLabel = getString(R.string.metamap_label_try_again)
                                    )
                                )
                            )
                        }
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // start runs each time a view is created, including when the fragment comes back from the
        // back stack with a new view.
        requireViewModel().start()
        registerBackHandler()
        observeState()
        // The flag belongs to the view: onDestroyView clears it with the view, so a view created
        // again gets its WebView set up and its page loaded afresh.
        if (webViewInitialized.not()) {
            webViewInitialized = true
            requireBinding().webView.settings.javaScriptEnabled = true
            // The bridge must be added before loadUrl, because injected objects become visible to
            // script only on a later page load. The name "AndroidBridge" is the one the page's
            // script uses to reach it.
            requireBinding().webView.addJavascriptInterface(AndroidBridge(requireViewModel().WebCallback(), requireVerificationType()), "AndroidBridge")
            requireBinding().webView.loadUrl(requireViewModel().url())
            // onPageFinished fires for every page the WebView finishes, including navigations
            // inside it, so a loaded event can be logged more than once.
            requireBinding().webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    EventLogger.log(WebVerificationAnalyticsEvent(verificationType = requireVerificationType() , analyticsEvent = LoadedEvent()))
                }
            }
        }
    }

    override fun configureToolbar(toolbar: MetamapToolbar) {
        super.configureToolbar(toolbar)
        // The toolbar is hidden completely, so back navigation relies on the registered back
        // handler.
        toolbar.visibility = View.GONE
    }

    override val screenName: String = "webVerification"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated view is cached and returned as long as rootView is set; onDestroyView
        // clears it, so each new view lifecycle inflates afresh.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.metamap_fragment_web_verification, container, false)
        }
        return rootView
    }

    override fun onDestroyView() {
        // Both fields are cleared before the base teardown, so the next onCreateView inflates a
        // new layout and the next onViewCreated sets up its WebView again.
        rootView = null
        webViewInitialized = false
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PATH = "ARG_PATH"

        /**
         * The type string stored under ARG_PATH becomes verificationType, which is passed to the
         * view model, the bridge and every analytics event.
         */
        fun createNavigation(webVerificationType: String): NavigationAction = NavigationAction(
            destinationId = R.id.toWebVerification,
            args = Bundle().apply { putString(ARG_PATH, webVerificationType) }
        )
    }
}
