/*
 * Shows documents in a RecyclerView, each row with a label plus either an icon or a radio button,
 * and passes a tapped document to the constructor's callback. Which of the two a row shows is
 * decided for the whole list, from its current contents, on every bind. The diff callback never
 * calls two items the same, so each submitted list replaces and rebinds every row, and all rows
 * follow the same choice.
 */
package ui.documents

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.rallatro.DocumentUiMapper
import app.media.loadImageResource
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.NationalId

class DocumentListAdapter(private val itemClickListener: (Document) -> Unit) : ListAdapter<Document, DocumentListAdapter.DocumentViewHolder>(
        DocumentDiffCallback()
    ) {

    /**
     * Returns true at the first NationalId with a non-null subtype title. Other document types are
     * ignored, and an empty list gives false.
     */
    private fun hasNationalIdSubtype(): Boolean {
        currentList.forEach { document ->
            if ((document is NationalId) &&
                (document.documentSubtypeTitle != null)
            ) {
                return true
            }
        }
        return false
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val document = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.tvTitle).text =
            DocumentUiMapper.label(holder.itemView.context, getItem(position))

        // One such NationalId puts every row, whatever its type, in radio-button mode. INVISIBLE
        // rather than GONE keeps the hidden view's space in the layout.
        if (hasNationalIdSubtype()) {
            holder.itemView.findViewById<RadioButton>(R.id.rbItem).visibility =
                View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivIcon).visibility =
                View.INVISIBLE
        } else {
            holder.itemView.findViewById<RadioButton>(R.id.rbItem).visibility =
                View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivIcon).visibility =
                View.VISIBLE

            holder.itemView.findViewById<ImageView>(R.id.ivIcon).loadImageResource(
                DocumentUiMapper.iconRes(document)
            )
        }


        // The callback receives the item at the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            itemClickListener(getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.metamap_item_document, parent, false)
        return DocumentViewHolder(view)
    }

    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class DocumentDiffCallback : DiffUtil.ItemCallback<Document>() {
        /**
         * Returning false makes DiffUtil treat each old item as removed and each new one as
         * inserted.
         */
        override fun areItemsTheSame(oldItem: Document, newItem: Document): Boolean {
            return false
        }

        override fun areContentsTheSame(oldItem: Document, newItem: Document): Boolean {
            // Two NationalId items also need matching subtype titles, while any other pairing
            // compares by id alone.
            val itemsEqual  = if (oldItem is NationalId && newItem is NationalId) {
                val oldSubtypeTitle = oldItem.documentSubtypeTitle
                val newSubtypeTitle = newItem.documentSubtypeTitle
                oldSubtypeTitle == newSubtypeTitle
            } else {
                true
            }
            return oldItem.id == newItem.id && itemsEqual
        }
    }
}
