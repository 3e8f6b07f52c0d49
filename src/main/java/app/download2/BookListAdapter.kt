package app.download2

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnetec.talnenia.entity.store.ProductEntity as ProductDetail
import ui.base.BaseRecyclerAdapter

class BookListAdapter(private val showPrice: Boolean) : BaseRecyclerAdapter() {
    /**
     * The list has only one view type, 0.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookItemViewHolder(parent, viewType, isPackageList = showPrice)

    /** 逐个将 [productIds] 命中的条目标记为已加入并刷新；[onBook] 返回 false 时停止。 */
    fun updateItemStates(productIds: Set<Long>, onBook: () -> Boolean) {
        // 列表中命中 productIds 的条目
        val list = mutableListOf<ProductDetail>()
        for (item in items.orEmpty().filterIsInstance<ProductDetail>()) {
            if (productIds.contains(item.productId)) list.add(item)
        }
        val idList = list.map { it.productId }
        // distinct handles an id listed twice only once. onBook runs before each id, and returning
        // false leaves the remaining ids unmarked.
        for (itemId in idList.distinct()) {
            if (!onBook()) break
            val current = items
            if (!current.isNullOrEmpty()) {
                var itemIndex = 0
                for (mItem in current.filterIsInstance<ProductDetail>()) {
                    if (mItem.productId == itemId) {
                        // purchased > 0 shows the item's purchase flag.
                        mItem.purchased = 1
                        break
                    }
                    itemIndex++
                }
                // The index is that of the first item with this id, and only that item was set to
                // purchased 1.
                notifyItemChanged(itemIndex)
            }
        }
    }

    companion object {
        /** Whether a store list's dataSource names a package (bundle) product list, whose rows show a book count. */
        @JvmStatic
        fun isPackageSource(dataSource: String?): Boolean =
            dataSource?.contains("package", ignoreCase = true) == true
    }
}
