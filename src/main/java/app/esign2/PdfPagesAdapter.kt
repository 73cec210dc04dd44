/*
 * Shows each page of an open PDF as one RecyclerView row. The item count is the renderer's page
 * count, and each page is rendered to a bitmap of the given width when its row is bound.
 */
package app.esign2

import android.graphics.pdf.PdfRenderer
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.renderPage
import app.ui.binding.PdfDocumentItemBinding

internal class PdfPagesAdapter(
    private val renderer: PdfRenderer,
    private val pageWidth: Int
) : RecyclerView.Adapter<PdfPagesAdapter.PageViewHolder>() {
    /**
     * Holds only the most recently inflated binding; each holder keeps its own binding, and
     * binding uses the holder's.
     */
    private lateinit var binding: PdfDocumentItemBinding

    internal class PageViewHolder(
        val binding: PdfDocumentItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = renderer.pageCount

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = renderer.openPage(position)
        val bitmap = page.renderPage(pageWidth)
        holder.binding.imageView.setImageBitmap(bitmap)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        binding = PdfDocumentItemBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return PageViewHolder(binding)
    }


}
