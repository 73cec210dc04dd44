/*
 * Hosts the verification flow's fragments under one shared toolbar and powered-by view. The base
 * context is wrapped by LocaleManager first. Each toolbar click logs a user-action event tagged
 * with the navigator's current step, then asks the navigator to move. Lifecycle callbacks on the
 * nav host's child fragment manager pass both views to every started fragment that implements
 * ToolbarAndPoweredByHost. onDestroy removes the callbacks and closes the Koin scope.
 */
package com.bravirex.sdk_components.featue_common.ui.verification

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import analytics.EventLogger
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.widget.toolbar.MetamapToolbar
import app.di.VerificationKoinComponent
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.koin.KoinComponentHost
import app.koin.KoinContext
import locale.LocaleManager
import verification.navigation.VerificationNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import verification.ToolbarAndPoweredByHost
import verification.VerificationViewModel

internal class VerificationActivity : AppCompatActivity(R.layout.metamap_activity_verification), KoinComponentHost {

    private val scope: VerificationKoinComponent by inject()

    private val toolbar: MetamapToolbar by lazy {
        findViewById(R.id.toolbar)
    }

    private val poweredBy: View by lazy {
        findViewById(R.id.llPoweredBy)
    }

    /**
     * Null when the layout has no nav_host_fragment; then the callbacks below are never registered
     * or unregistered.
     */
    private val navHostManager: FragmentManager? by lazy {
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager
    }

    // Hands the toolbar and the powered-by view to fragments that use them
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Runs on every start, so a fragment that comes back to the foreground is bound to the
        // same shared views again.
        override fun onFragmentStarted(fm: FragmentManager, fragment: Fragment) {
            if (fragment is ToolbarAndPoweredByHost) {
                fragment.setupToolbar(toolbar)
                fragment.bindPoweredBy(poweredBy)
            }
        }
    }

    // Resolved on first use: the verification's Koin context exists only once the activity is created.
    val verificationViewModel: VerificationViewModel by lazy { getViewModel() }

    /**
     * Resolved from the verification scope with this activity passed as a parameter; the first
     * toolbar click triggers it.
     */
    val presenter: VerificationNavigator by lazy {
        scope.getScope().get<VerificationNavigator>(VerificationNavigator::class) {
            parametersOf(this@VerificationActivity)
        }
    }

    /**
     * Logs a click under the current step, or under "verificationStart" when the navigator reports
     * no step.
     */
    private fun trackUiEvent(uiElement: String) {
        EventLogger.log(
            UserActionEvent(
                ClickedEvent(),
                presenter.getCurrentStepName() ?: "verificationStart",
                uiElement
            )
        )
    }

    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before resources are created from it, so strings load in the
        // selected locale.
        super.attachBaseContext(LocaleManager.applyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All three buttons start hidden, but their listeners are still set, so making a button
        // visible is enough to make it work.
        toolbar.apply {
            setCloseImageVisible(false)
            setChooseLanguageVisible(false)
            setBackImageVisible(false)
            setOnLanguageClickListener {
                trackUiEvent("selectLanguageButton")
                presenter.navigateToWelcome()
            }
            setOnCloseClickListener {
                trackUiEvent("exitButton")
                presenter.navigateTo(ExitFragment.createNavigation())
            }
            setOnBackClickListener {
                trackUiEvent("backButton")
                presenter.navigateBack()
            }
        }

        // Non-recursive: only fragments placed directly in the nav host are seen, not their
        // children.
        navHostManager?.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    override fun onDestroy() {
        navHostManager?.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        // The scope is closed only while a Koin context exists.
        if (KoinContext.hasCurrentContext()) scope.closeScopeIfOpen()
        super.onDestroy()
    }
}
