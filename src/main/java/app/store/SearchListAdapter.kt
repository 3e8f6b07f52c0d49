/*
 * Backs a list in which every row shares one view type, taken from the constructor's section.
 * History and keyword-suggestion sections get cell style 2, and all others get style 1. Binding
 * builds a test id key from the item's type, marks the row at selectedPosition as selected when
 * selection is enabled, and attaches a click listener carrying the row's position.
 */
package app.store

import android.view.ViewGroup
import app.e2e.TestIdUtils
import app.listener.SelectionListener
import app.store.list.TypedCellHolder
import com.pelnetec.talnenia.ui.read.AdapterClickListener
import entity.store.serializers.Bookmark
import entity.store.serializers.Metadata2
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

class SearchListAdapter(val viewTypeEnum: BookSearchSection = BookSearchSection.BOOK_LIST_FILTER) : BaseRecyclerAdapter() {

    var callback: SelectionListener? = null
    var selectedPosition = 0  // 默认选中位置
    /**
     * When false, bindViewHolder makes no selection call at all.
     */
    var selectionEnabled = true


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return when (viewType) {
            BookSearchSection.SEARCH_HISTORY.value, BookSearchSection.SUGGEST_KEYWORDS.value -> {
                TypedCellHolder(parent, 2)
            }
            else -> {
                TypedCellHolder(parent, 1)
            }
        }
    }

    /**
     * The type is the same for every position, so onCreateViewHolder picks one branch per adapter.
     */
    override fun getItemViewType(
        position: Int
    ): Int  = viewTypeEnum.value

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        super.bindViewHolder(holder, position)

        // 获取当前项
        val item = items?.getOrNull(position)
        // The key uses the id for Metadata2, the note for Bookmark and the text itself for String;
        // a missing item or any other type falls back to the position.
        val id = when (item) {
            is Metadata2 -> "category_" + item.id
            is Bookmark -> "text_" + item.note
            is String -> "text_" + item
            else -> "position_" + position
        }

        TestIdUtils.normalizeBusinessKey(id)

        // 应用选中状态
        if (selectionEnabled) {
            // Only the row whose position equals selectedPosition is passed true.
            holder.onSelectionChanged(position == selectedPosition)
        }

        holder.itemView.setOnClickListener(
            AdapterClickListener(this@SearchListAdapter, position, 2)
        )
    }
}
