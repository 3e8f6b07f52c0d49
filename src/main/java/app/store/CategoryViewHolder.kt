/*
 * Shows one category row: binding casts the item to the category data, puts its title in the title
 * view and formats its year field into the product_count string for the count view.
 */
package app.store

import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.R
import entity.store.serializers.Metadata2 as CategoryData
import ui.base.BaseViewHolder

class CategoryViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.holder_item_category_layout) {
    val titleText: TextView = itemView.findViewById(R.id.item_category_title_TextView)
    val countText: TextView = itemView.findViewById(R.id.item_category_count_TextView)

    override fun bind(item: Any?) {
        val categoryData = item as CategoryData
        titleText.text = categoryData.title
        countText.text = countText.context.getString(R.string.product_count, categoryData.year)
    }
}
