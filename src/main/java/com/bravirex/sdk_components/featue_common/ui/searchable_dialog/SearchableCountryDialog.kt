/*
 * Country picker built on the searchable list dialog. The countries travel in the fragment
 * arguments and are read back just before the base class builds its list. A tapped label is mapped
 * back to its Country and handed to the parent fragment.
 */
package com.bravirex.sdk_components.featue_common.ui.searchable_dialog

import android.app.Dialog
import android.os.Bundle
import com.bravirex.sdk_components.common.models.clean.Country

class SearchableCountryDialog : SearchableListDialog<Country>() {
    companion object {
        private const val ARG_ITEMS = "ARG_ITEMS"

        fun newInstance(items: ArrayList<Country>) =
            SearchableCountryDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_ITEMS, items)
                }
            }
    }

    private lateinit var items: ArrayList<Country>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This must run before super.onCreateDialog, because the base class calls getItemLabels
        // while building the list and `items` would still be uninitialized.
        items = requireArguments()
            .getParcelableArrayList<Country>(ARG_ITEMS)!!
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Matches by name, so with duplicate names the first country wins; the call is dropped if the
     * parent does not implement the listener.
     */
    override fun onItemSelected(title: String) {
        (parentFragment as? OnCountrySelectedListener)?.onCountrySelected(
            items.first { it.name == title }
        )
    }

    override fun getItemLabels(): List<String> =
        items.map(Country::name)

    interface OnCountrySelectedListener {
        fun onCountrySelected(item: Country)
    }
}
