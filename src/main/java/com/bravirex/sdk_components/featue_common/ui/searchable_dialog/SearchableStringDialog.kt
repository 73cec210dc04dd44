/*
 * Searchable dialog over plain strings. The list travels in the arguments, the strings themselves
 * serve as labels, and the chosen string is forwarded to a parent fragment implementing
 * OnStringSelectedListener.
 */
package com.bravirex.sdk_components.featue_common.ui.searchable_dialog

import android.app.Dialog
import android.os.Bundle

class SearchableStringDialog : SearchableListDialog<String>() {
    companion object {
        private const val ARG_ITEMS = "ARG_ITEMS"

        fun newInstance(items: ArrayList<String>) =
            SearchableStringDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_ITEMS, items)
                }
            }
    }

    private lateinit var items: ArrayList<String>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is read before the super call because the base class asks for labels while building
        // the dialog.
        items = requireArguments().getStringArrayList(ARG_ITEMS)!!
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onItemSelected(title: String) {
        (parentFragment as? OnStringSelectedListener)?.onStringSelected(title)
    }

    override fun getItemLabels() =
        items

    interface OnStringSelectedListener {
        fun onStringSelected(item: String)
    }
}
