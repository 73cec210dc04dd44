/*
 * Lists the documents that verification steps require, laying them out in rows of one or two, with
 * or-text views and dividers between them. Rows are built once, lazily, from the steps. When every
 * step accepts a single document, all documents are paired up in order; otherwise each step's
 * first two documents share a row and any extra ones get a row each. Binding looks at the current
 * row and at the first document of the next row to decide whether an or-text links them or a
 * divider separates them.
 */
package ui.documents

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rallatro.DocumentUiMapper
import app.ui.binding.RequiredDocumentsItemBinding
import app.verification3.RequiredDocument
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep

class StepsAdapter(private val documents: List<DocumentVerificationStep>) :
    RecyclerView.Adapter<StepsAdapter.StepViewHolder>() {

    /**
     * Reassigned by each onCreateViewHolder, so it refers only to the latest inflated row; binding
     * reads holder.binding instead.
     */
    private lateinit var binding: RequiredDocumentsItemBinding
    class StepViewHolder(val binding: RequiredDocumentsItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        val steps = getRows()[position]
        val firstDocument = steps.first()
        /**
         * Null on the last row, which hides the divider and the trailing or-text there.
         */
        val nextDocument = getRows().getOrNull(position + 1)?.first()
        val showEnd = steps.size == 2

        with(holder.binding) {
            secondItemContainer.visibility =
                if (showEnd) View.VISIBLE else View.GONE
            firstItemOrText.visibility =
                if (showEnd && !isSingleItem()) View.VISIBLE else View.GONE

            firstDocumentTypeText.text =
                DocumentUiMapper.label(holder.itemView.context, firstDocument.doc)
            firstDocumentImage.setImageResource(DocumentUiMapper.iconRes(firstDocument.doc))
            if (steps.size == 1) {
                // A next row whose first document has this document's key gets the bottom or-text
                // and no divider.
                val nextDocumentKey = nextDocument?.key
                val nextInSameGroup = nextDocumentKey != null && nextDocumentKey == firstDocument.key

                secondItemOrText.visibility = View.GONE
                bottomOrText.visibility =
                    if (nextInSameGroup && !isSingleItem()) View.VISIBLE else View.GONE
                dividerContainer.visibility =
                    if (nextInSameGroup || nextDocument == null || isSingleItem()) View.GONE else View.VISIBLE
            } else if (showEnd) {
                val secondDocument = steps[1]

                secondDocumentTypeText.text =
                    DocumentUiMapper.label(holder.itemView.context, secondDocument.doc)
                secondDocumentImage.setImageResource(DocumentUiMapper.iconRes(secondDocument.doc))

                // For example, a step with A, B and C gives rows [A, B] and [C], so C shares B's
                // key and the or-text below the second item shows instead of a divider.
                val nextDocumentKey = nextDocument?.key
                val nextInSameGroup = nextDocumentKey != null && nextDocumentKey == secondDocument.key

                secondItemOrText.visibility =
                    if (nextInSameGroup && !isSingleItem()) View.VISIBLE else View.GONE
                dividerContainer.visibility =
                    if (nextInSameGroup || nextDocument == null || isSingleItem()) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
        binding = RequiredDocumentsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StepViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return getRows().size
    }

    // True when every step accepts exactly one document
    private val singleItemFlag by lazy {
        // No steps at all also counts as single-item mode, since all() on an empty list is true.
        documents.map { it.acceptableDocuments }.all { it.size == 1 }
    }

    private fun isSingleItem(): Boolean {
        return singleItemFlag
    }

    // Rows of at most two documents each
    private val rowsLazy: Lazy<MutableList<List<RequiredDocument>>> = lazy {
        val result = mutableListOf<List<RequiredDocument>>()

        if (isSingleItem()) {
            val documents = documents.flatMap { it.acceptableDocuments }
            // Every document gets group 0 here, so rows are not tied to their steps.
            val requiredDocuments = documents.map { RequiredDocument(0, it) }

            var index = 0
            while (index < requiredDocuments.size) {
                // Takes pairs until one document is left; for example, five documents give rows of
                // sizes 2, 2 and 1.
                val subListSize = if (requiredDocuments.size - index == 1) 1 else 2

                result += requiredDocuments.subList(index, index + subListSize)
                index += subListSize
            }
        } else {
            documents.forEach { step ->
                val documents = step.acceptableDocuments.map { RequiredDocument(step.group, it) }

                // For example, four documents give rows [1, 2], [3] and [4], all carrying the
                // step's group.
                if (documents.size <= 2) {
                    result += documents
                } else {
                    result += documents.subList(0, 2)
                    documents.subList(2, documents.size).forEach {
                        result += listOf(it)
                    }
                }
            }
        }

        result
    }

    private fun getRows(): List<List<RequiredDocument>> {
        return rowsLazy.value
    }

    companion object
}
