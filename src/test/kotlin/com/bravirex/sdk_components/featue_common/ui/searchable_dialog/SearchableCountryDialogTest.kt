/*
 * Opens SearchableCountryDialog as a child of a host fragment and checks that a tapped row reaches
 * that host through OnCountrySelectedListener. PickerHost records every country it receives, so
 * the test checks both which country arrived and that it arrived only once.
 */
package com.bravirex.sdk_components.featue_common.ui.searchable_dialog

import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SearchableCountryDialogTest {

    class PickerHost : Fragment(), SearchableCountryDialog.OnCountrySelectedListener {
        val picked = mutableListOf<Country>()
        override fun onCountrySelected(item: Country) {
            picked += item
        }
    }

    @Test
    fun theTappedCountryReachesTheScreenThatOpenedThePicker() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = PickerHost()
        // commitNow attaches the host at once, so its childFragmentManager is ready to show the
        // dialog.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val mexico = Country("MX", "Mexico", 52)
        val dialog = SearchableCountryDialog.newInstance(arrayListOf(Country("AR", "Argentina", 54), mexico))
        dialog.show(host.childFragmentManager, "TAG")
        // Runs the show transaction now, so the dialog and its list exist for the lookup below.
        host.childFragmentManager.executePendingTransactions()

        val list = dialog.requireDialog().findViewById<ListView>(R.id.lvListItems)
        // Position 1 is the second country in the list, mexico; no row view is passed.
        list.performItemClick(null, 1, 1L)
        // Runs the main-thread work posted by the click, so the selection reaches the host before
        // the assertion.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(mexico), host.picked)
    }
}
