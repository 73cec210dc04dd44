/*
 * Shows every Language enum entry as a radio row and tracks one chosen language by its id. Binding
 * checks a row when its language id equals selectedLanguageId. A click logs a selection event,
 * stores the clicked id and rebinds every row, which unchecks the previous choice. The tint passed
 * in colors each radio button.
 */
package app.verification.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.EventLogger
import app.analytics.UserActionEvent
import app.analytics.UserSelectionEvent
import app.verification3.Language
import com.bravirex.metamap_sdk.R

internal class LanguageAdapter(
    var selectedLanguageId: String,
    val radioButtonColor: Int
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * Rows follow the enum's declaration order, so a position maps straight to an entry.
     */
    private val languages = Language.values()

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tvHeadingLanguage)
        private val radioButton: RadioButton = itemView.findViewById(R.id.rbItem)

        fun bind(language: Language, isSelected: Boolean) {
            titleView.text = itemView.context.getString(language.titleRes)
            radioButton.buttonTintList = ColorStateList.valueOf(radioButtonColor)
            radioButton.isChecked = isSelected
            // The row view's selected state is kept equal to the radio's checked state.
            itemView.isSelected = isSelected
        }
    }

    private fun onLanguageClick(language: Language, adapter: LanguageAdapter, v: View) {
        EventLogger.log(
            UserActionEvent(
                UserSelectionEvent(language.id),
                "languageSelect",
                "languageSelector"
            )
        )
        adapter.selectedLanguageId = language.id
        // A full rebind is needed because two rows change, the old choice and the new one. An id
        // that matches no language leaves every row unchecked.
        adapter.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        holder.bind(language, language.id == selectedLanguageId)
        holder.itemView.tag = language.id
        holder.itemView.setOnClickListener { onLanguageClick(language, this, it) }
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LanguageViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.metamap_item_language, viewGroup, false)
        return LanguageViewHolder(view)
    }
}
