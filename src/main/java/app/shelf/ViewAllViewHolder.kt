/*
 * Binds a ViewAllItem to a card whose text fills a format resource with the remaining count.
 * Tapping anywhere on the card reports the item's category id and name.
 */
package app.shelf

import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

/**
 * 「查看全部」卡片 ViewHolder。
 *
 * 顯示文字「查看全部（N 本）」，並在點擊時以 [ViewAllItem] 的分類 ID 與分類名稱
 * 呼叫 [onCategoryClick]。
 */
class ViewAllViewHolder(parent: ViewGroup, val onCategoryClick: (Long, String) -> Unit) :
    BaseViewHolder(parent, R.layout.holder_shelf_category_view_all_layout) {

    private val countText: TextView = itemView.findViewById(R.id.shelf_category_view_all_count_TextView)

    override fun bind(data: Any?) {
        // Any other data leaves the card unchanged.
        if (data !is ViewAllItem) return
        val text = itemView.context.getString(
            R.string.shelf_category_view_all_count,
            data.remainingCount
        )
        countText.text = text
        // The listener is replaced on each bind, so a recycled holder reports the item it
        // currently shows.
        itemView.setOnClickListener {
            onCategoryClick(data.categoryId, data.categoryName)
        }
    }
}
