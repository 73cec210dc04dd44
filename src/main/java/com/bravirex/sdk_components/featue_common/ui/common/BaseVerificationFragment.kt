/*
 * Provides the shared base for verification screens: it supplies a navigator, an activity-shared
 * view model, toolbar and powered-by setup, and back handling. A boolean argument read from the
 * fragment arguments drives both the back behaviour and the toolbar back arrow. onCreate logs an
 * opened or reopened navigation event, and onViewCreated registers the back callback against the
 * view lifecycle. Two suspend helpers turn failed media results into a navigation to the error
 * screen on the main thread and report whether that happened.
 */
package com.bravirex.sdk_components.featue_common.ui.common

import analytics.EventLogger
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.featue_common.ui.error.BaseErrorFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.di.VerificationKoinComponent
import app.verification3.VerificationError
import app.koin.KoinComponentHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import app.mapping.mapErrorScreenInput
import app.media.DecodeResult
import app.media.PdfResult
import navigation.NavigationEvent
import navigation.NavigationState
import verification.navigation.VerificationNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import verification.ToolbarAndPoweredByHost
import verification.VerificationViewModel

internal abstract class BaseVerificationFragment(layoutId: Int) : Fragment(layoutId), ToolbarAndPoweredByHost,
    KoinComponentHost {
    /**
     * Lazy because requireActivity throws until the fragment is attached; the navigator comes from
     * the injected scope with the activity as its parameter.
     */
    protected val navigator: VerificationNavigator by lazy {
        scope.getScope().get { parametersOf(requireActivity()) }
    }

    private val scope: VerificationKoinComponent by inject()

    /**
     * Read once; missing arguments or a missing key give false. When true, back goes to the exit
     * screen instead of the previous one.
     */
    private val newStepStarted by lazy {
        arguments?.getBoolean("ARG_NEW_STEP_STARTED", false) ?: false
    }

    /**
     * Owned by the activity, so every fragment in that activity gets the same instance.
     */
    protected val verificationViewModel by sharedViewModel<VerificationViewModel>(
        owner = { ViewModelOwner.from(requireActivity(), requireActivity()) }
    )

    protected val verificationFlow: VerificationFlow
        get() = verificationViewModel.verificationFlow

    /**
     * Enabled from construction, but it only takes effect once onViewCreated adds it to the
     * dispatcher.
     */
    protected val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (newStepStarted) {
                navigator.navigateTo(ExitFragment.createNavigation())
            } else {
                navigator.navigateBack()
            }
        }
    }

    override fun bindPoweredBy(poweredBy: View) {
        verificationFlow.let {
            // For example, a flow with a null logoUrl hides the powered-by view entirely.
            poweredBy.visibility = if (it.logoUrl == null) View.GONE else View.VISIBLE
        }
    }

    override fun setupToolbar(metamapToolbar: MetamapToolbar) {
        configureToolbar(metamapToolbar)
    }

    /**
     * Override if changes for toolbar in the fragment are required.
     * [MetamapToolbar.setTheme], [MetamapToolbar.setBackImageVisible], [MetamapToolbar.setCloseImageVisible], [MetamapToolbar.setChooseLanguageVisible] are called.
     * @param toolbar - [MetamapToolbar] that you can get config for theme, navigation.
     */
    open fun configureToolbar(toolbar: MetamapToolbar) {
        toolbar.setTheme(MetamapToolbar.Theme.LIGHT)
        // Hidden on a new step so the toolbar arrow does not offer a plain back while the back
        // press leads to the exit screen.
        toolbar.setBackImageVisible(!newStepStarted)
        toolbar.setCloseImageVisible(true)
        toolbar.setChooseLanguageVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verificationViewModel.savePrefetchState()
        EventLogger.log(
            NavigationEvent(
                screenName, when (savedInstanceState == null) {
                    true -> NavigationState.OPENED
                    else -> NavigationState.REOPENED
                }
            )
        )
    }

    abstract val screenName: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("$screenName screen opened")
        // Bound to viewLifecycleOwner, so it is removed when the view is destroyed; callbacks a
        // subclass adds later receive back presses first.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backCallback,
        )
    }

    /**
     * Returns true only for Unavailable, after navigating to the error screen; any other result
     * returns false and navigates nowhere.
     */
    suspend fun showErrorIfFailure(pdfToImageTransformation: PdfResult): Boolean {
        return when (pdfToImageTransformation) {
            is PdfResult.Unavailable -> {
                val error = VerificationError.DOCUMENT_PDF_TRANSFORMATION_FAILURE

                // Navigation runs on Main because callers may be on a background dispatcher.
                withContext(Dispatchers.Main) {
                    navigator.navigateTo(
                        BaseErrorFragment.createNavigation(
                            errorScreenInput = error.mapErrorScreenInput(
                                requireContext()
                            )
                        )
                    )
                }
                true
            }

            else -> false
        }
    }

    suspend fun showErrorIfFailure(bitmapTransformation: DecodeResult): Boolean {
        // Failure maps to a decoding error and Empty to a small-image error; any other result
        // returns false before any navigation.
        val error = when (bitmapTransformation) {
            is DecodeResult.Failure -> {
                VerificationError.BITMAP_DECODING_ERROR
            }
            is DecodeResult.Empty -> {
                VerificationError.DOCUMENT_SMALL_IMAGE_SIZE
            }
            else -> return false
        }
        withContext(Dispatchers.Main) {
            navigator.navigateTo(
                BaseErrorFragment.createNavigation(
                    errorScreenInput = error.mapErrorScreenInput(
                        requireContext()
                    )
                )
            )
        }
        return true
    }

    companion object
}
