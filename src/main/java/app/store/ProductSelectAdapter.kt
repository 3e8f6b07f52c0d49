package app.store

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.reporting.TaskHandler
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder
import com.pelnetec.talnenia.ui.read.NoteItemClickListener
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import selection.SelectionHandler

class ProductSelectAdapter(
    val libraryId: Long,
    val shelfEmptyCallback: ProductActiveAction
) : BaseRecyclerAdapter() {
    var selectedCount = 0
    var clickListener: ((Book) -> Unit)? = null

    var shouldCompactWhenIdle = false

    val selected = ArrayList<Any?>()

    /** The promotion screen's view of [selected]: the same list, typed as products. */
    @Suppress("UNCHECKED_CAST")
    val selectedItems: ArrayList<Book> get() = selected as ArrayList<Book>

    /** Set by the promotion screen when the activity has expired. */
    var editable = false

    /** Ticks the screen's "select all" box; told after every change of the selection. */
    var allSelectListener: TaskHandler? = null

    /** Told when a product's check box is tapped, to toggle it in the selection. */
    var selectionCallback: SelectionHandler? = null

    fun allSelected(): Boolean = checkAllSelected()

    /**
     * Counts items not yet purchased (purchased is not 1), which are the only ones with an enabled check box. It
     * returns true only when selected has that many entries and the count is above zero, so an
     * empty or all-purchased list gives false.
     */
    fun checkAllSelected(): Boolean {
        selectedCount = 0
        items?.takeIf { it.isNotEmpty() }?.let { _ ->
            for (i in 0 until (items as List<Book>).size) {
                if ((items as List<Book>)[i].purchased != 1) {
                    selectedCount += 1
                }
            }
        }
        // Compares sizes only; it does not check which items are in selected.
        return selected.size == selectedCount && selectedCount > 0
    }

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        bindProductViewHolder(holder as ProductActivityViewHolder, position)
    }

    fun bindProductViewHolder(holder: ProductActivityViewHolder, position: Int) {
        val checkImageView = holder.checkImageView
        val book = getItemAt(position) as Book
        holder.bind(book)
        // Checked state is recomputed from selected on every bind because views are recycled.
        holder.onSelectionChanged(selected.contains(book))
        with(checkImageView) {
            // A purchased book (purchased 1) disables the check box, matching the exclusion in checkAllSelected.
            isEnabled = book.purchased != 1
            visibility = View.VISIBLE
            setOnClickListener(
                NoteItemClickListener(
                    holder,
                    this@ProductSelectAdapter,
                    book,
                    2
                )
            )
        }
        holder.itemView.setOnClickListener {
            // clickListener is read at click time, so assigning it after binding still takes
            // effect.
            clickListener?.invoke(book)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductActivityViewHolder(
            parent,
            libraryId,
            shouldCompactWhenIdle
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindProductViewHolder(holder as ProductActivityViewHolder, position)
    }
}
