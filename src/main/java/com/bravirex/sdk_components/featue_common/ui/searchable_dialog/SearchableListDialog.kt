/*
 * Base dialog with a search box above a list of text labels that filters as the user types.
 * Subclasses supply the labels through getItemLabels and receive the tapped label through
 * onItemSelected. onCreateDialog inflates the layout, setupSearch wires the SearchView and a
 * ListView backed by an ArrayAdapter, and the result is wrapped in an AlertDialog. Typing filters
 * the adapter and notifies the optional query listener; tapping an entry reports it and then
 * dismisses the dialog.
 */
package com.bravirex.sdk_components.featue_common.ui.searchable_dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SearchView
import androidx.fragment.app.DialogFragment
import com.bravirex.metamap_sdk.R

abstract class SearchableListDialog<T> : DialogFragment(),
    SearchView.OnQueryTextListener,
    SearchView.OnCloseListener {
    private var searchView: SearchView? = null
    private var listView: ListView? = null
    private var queryListener: OnQueryChangedListener? = null
    private var title: String? = null
    private var positiveButtonText: String? = null
    private var positiveListener: DialogInterface.OnClickListener? = null

    interface OnQueryChangedListener {
        fun onQueryChanged(strText: String?)
    }

    /**
     * Inflated with no parent, because the AlertDialog hosts the view instead of a container.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = LayoutInflater.from(activity).inflate(
            R.layout.metamap_searchable_list_dialog,
            null
        )
        setupSearch(rootView)
        val builder = AlertDialog.Builder(getActivity())
        builder.setView(rootView)
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveListener)
        }
        // Without a prior setDialogTitle call, the fixed text "Select Item" is used; the title is
        // read only here, so later calls do not change a dialog that is already built.
        builder.setTitle(
            if (title != null)
                title
            else
                "Select Item"
        )
        val dialog = builder.create()
        // Requests a visible keyboard when the dialog window appears.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment creates the dialog before asking for its view, so `dialog` is already set
        // here.
        dialog!!.window!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Returning true marks the submit as handled, so SearchView does not fire its own search
     * action; clearing focus hides the query field's focus.
     */
    override fun onQueryTextSubmit(s: String): Boolean {
        searchView!!.clearFocus()
        return true
    }

    override fun onQueryTextChange(s: String): Boolean {
        // An empty query passes a null filter, which restores the full list; for example, deleting
        // "per" back to "" shows every label again.
        if (TextUtils.isEmpty(s)) {
            val adapter = listView!!.adapter as ArrayAdapter<*>
            adapter.filter.filter(null)
        } else {
            val adapter = listView!!.adapter as ArrayAdapter<*>
            adapter.filter.filter(s)
        }
        // Adapter filtering runs asynchronously, so the listener may hear about the query before
        // the list has updated.
        queryListener?.onQueryChanged(s)
        return true
    }

    /**
     * Returning false lets SearchView carry out its default close behaviour.
     */
    override fun onClose(): Boolean {
        return false
    }

    /**
     * This must be called before the dialog is created to take effect.
     */
    fun setDialogTitle(strTitle: String?) {
        title = strTitle;
    }

    private fun setupSearch(rootView: View) {
        searchView = rootView.findViewById<View>(R.id.svSearch) as SearchView
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        searchView!!.isIconifiedByDefault = false
        searchView!!.setOnQueryTextListener(this)
        searchView!!.setOnCloseListener(this)
        searchView!!.clearFocus()
        val imgr =
            requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        imgr.hideSoftInputFromWindow(
            searchView!!.windowToken,
            0
        )
        listView = rootView.findViewById<ListView>(R.id.lvListItems)
        // The labels are read once here, so a subclass must have its data ready before calling
        // super.onCreateDialog, and later changes are not shown.
        val adapter = ArrayAdapter<String>(
            requireActivity(),
            android.R.layout.simple_list_item_1,
            getItemLabels()
        )
        listView!!.adapter = adapter
        listView!!.isTextFilterEnabled = true
        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val selectedItem: String = adapter.getItem(position)!!
                onItemSelected(selectedItem)
                // Dismissal follows the callback, so the selection is delivered first.
                dialog!!.dismiss()
            }
    }

    /**
     * This receives the label text, not the item; subclasses map it back themselves.
     */
    abstract fun onItemSelected(title: String)

    abstract fun getItemLabels(): List<String>
}
