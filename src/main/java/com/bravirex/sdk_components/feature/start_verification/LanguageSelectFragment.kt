/*
 * Shows a list of languages and, when the start button is pressed, switches the app to the chosen
 * one. The list adapter starts from LocaleManager's default language and is tinted with the
 * prefetched config's primary color. A click logs a user action, stores the selected locale,
 * resets the navigator and recreates the activity. The companion builds the navigation action that
 * opens this screen.
 */
package com.bravirex.sdk_components.feature.start_verification

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import analytics.EventLogger
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import locale.LocaleManager
import prefetch.PrefetchDataHolder
import app.verification.ui.LanguageAdapter
import com.bravirex.metamap_sdk.R
import com.bravirex.metamap_sdk.databinding.MetamapFragmentSelectLanguageBinding
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import org.koin.android.ext.android.inject
import verification.navigation.NavigationAction

internal class LanguageSelectFragment :
    BaseVerificationFragment(R.layout.metamap_fragment_select_language) {

    override val screenName: String = "languageSelect"

    /**
     * The binding calls requireView, so it may only be read while the fragment has a view, as in
     * onViewCreated and the click listener.
     */
    private val binding by ViewBindingProperty { fragment: Fragment ->
        MetamapFragmentSelectLanguageBinding.bind(fragment.requireView())
    }

    private val prefetchDataHolder by inject<PrefetchDataHolder>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fall back to the SDK accent color when the config has none
        val accentColor = prefetchDataHolder.prefetchedData.config?.primaryColor ?: ContextCompat.getColor(
            view.context, R.color.metamap_color_accent)

        val adapter = LanguageAdapter(LocaleManager.getDefaultLanguage(), accentColor)
        binding.languageList.adapter = adapter
        binding.startButton.setOnClickListener {
            // Read at click time, so it reflects whatever the user picked in the list.
            val selectedLanguage = adapter.selectedLanguageId
            EventLogger.log(
                UserActionEvent(
                    uploadState = ClickedEvent(),
                    currentScreen = screenName,
                    uiElement = "startButton"
                )
            )
            // The locale is set before reset and recreate, so the rebuilt activity starts after
            // the change.
            LocaleManager.setLocale(requireActivity(), selectedLanguage)

            navigator.reset()

            requireActivity().recreate()
        }
    }

    companion object {

        /**
         * The empty Bundle means this screen is opened without arguments.
         */
        fun toLanguageSelectAction() = NavigationAction(
            R.id.toLanguageSelect,
            Bundle()
        )
    }
}
