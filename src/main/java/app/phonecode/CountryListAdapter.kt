/*
 * Filtering replaces only the shown list and redraws every row, while countries keeps the full
 * list, so clearing the query restores it. The adapter is also the SearchView's query listener, so
 * it must be attached to both the RecyclerView and the SearchView.
 */
package app.phonecode

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.media.toFlagEmoji
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country

/**
 * The dialling-code list: one row per country (flag, name, +code) in the given order, the
 * [selectedCode] row in bold. The search keeps the countries whose name contains the query, whose
 * code is the query, or whose dialling code starts with its digits. A tapped row is published in
 * [selectedCountry] while [owner] is alive.
 */
internal class CountryListAdapter(
    private val owner: LifecycleOwner,
    private val countries: List<Country>,
    private val selectedCode: String,
) : RecyclerView.Adapter<CountryListAdapter.RowHolder>(), SearchView.OnQueryTextListener {

    private val picked = MutableLiveData<Country>()
    /**
     * Starts as the full list. Only onQueryTextChange replaces it, always with a subset of
     * countries in their original order.
     */
    private var shown: List<Country> = countries

    val selectedCountry: LiveData<Country>
        get() = picked

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.metamap_item_dialing_code, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val country = shown[position]
        holder.text.text = "${country.code.toFlagEmoji()} ${country.name} +${country.dialingCode}"
        holder.text.setTypeface(null, if (country.code == selectedCode) Typeface.BOLD else Typeface.NORMAL)
        /**
         * A new listener is set on every bind, so a recycled row always reports the country it now
         * shows.
         */
        holder.text.setOnClickListener {
            // Taps that arrive after the owner is destroyed are dropped instead of posted.
            if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) picked.value = country
        }
    }

    override fun getItemCount() = shown.size

    /**
     * Submitting filters the same way typing does, and the true result tells SearchView the query
     * was handled.
     */
    override fun onQueryTextSubmit(query: String?) = onQueryTextChange(query)

    override fun onQueryTextChange(newText: String?): Boolean {
        val query = newText.orEmpty().trim()
        // Example: "+44" gives digits "44", and trimming the plus also leaves "44", so dialling
        // codes starting with 44 match. For "44a" the digits are still "44", but that check fails,
        // so only name or code matches count.
        val digits = query.filter { it.isDigit() }
        shown = if (query.isEmpty()) countries else countries.filter {
            it.name.contains(query, ignoreCase = true) || it.code.equals(query, ignoreCase = true) ||
                (digits.isNotEmpty() && digits == query.trimStart('+') && it.dialingCode.toString().startsWith(digits))
        }
        // Every row is redrawn, since filtered positions do not map to positions in the previous
        // list.
        notifyDataSetChanged()
        return true
    }
}
