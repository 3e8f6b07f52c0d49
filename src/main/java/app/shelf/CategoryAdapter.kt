/*
 * Lists shelf categories in a RecyclerView and forwards taps on each row's header to the two
 * callbacks.
 */
package app.shelf

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnetec.talnenia.R
import model.ShelfCategory

/**
 * The home shelf's category tab: one row per category with its name and book count. A click
 * reports the category, a long click the category and its row position.
 */
class CategoryAdapter(
    private val onCategoryClick: (ShelfCategory) -> Unit,
    private val onCategoryLongClick: (ShelfCategory, Int) -> Unit,
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    /**
     * Every assignment rebinds all rows at once, with no diffing.
     */
    var categories: List<ShelfCategory> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.holder_shelf_category_section_layout, parent, false),
    ) {
        val header: View = itemView.findViewById(R.id.shelf_category_section_header_LinearLayout)
        val title: TextView = itemView.findViewById(R.id.shelf_category_section_title_TextView)
        val count: TextView = itemView.findViewById(R.id.shelf_category_section_trailing_TextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(parent)

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        val context = holder.itemView.context
        holder.title.text = category.name
        // The count reads as the prefix string followed by the suffix template formatted with the
        // count; for example, a bookCount of 5 fills the template's placeholder with "5".
        holder.count.text = context.getString(R.string.shelf_category_count_suffix_prefix) +
            context.getString(R.string.shelf_category_count_suffix).format(category.bookCount.toString())
        holder.header.setOnClickListener { onCategoryClick(category) }
        // The click reports the category bound here, but the long click reads the position at
        // press time. It therefore reports the current row after list changes and ignores a row
        // with no position, such as one being removed. Returning true consumes the press.
        holder.header.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onCategoryLongClick(categories[pos], pos)
            true
        }
    }
}
