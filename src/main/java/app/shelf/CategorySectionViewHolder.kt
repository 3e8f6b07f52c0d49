/*
 * Shows one category as a header row, with the category name and a book count, above a horizontal
 * list of preview books. The holder builds its ShelfAdapter once and attaches it in init. Each
 * bind only swaps the adapter's items and rebinds the header click. bind turns the preview books
 * into BookItems and appends a ViewAllItem when the category's total is larger than the number of
 * previews.
 */
package app.shelf

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.shelf.entity.BookRecord
import app.shelf.entity.CategorySectionEntity
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

/**
 * 分類區段的 ViewHolder。
 *
 * 顯示一個完整分類，包含分類標題列與該分類下的書籍橫向捲動列表。
 * 使用自訂的 [ShelfAdapter] 處理 [BookItem] 和 [ViewAllItem] 兩種項目類型。
 *
 * @param parent 父視圖群組
 * @param onBookClick 書籍點擊回調
 * @param onCategoryClick 分類點擊回調（分類 ID、分類名稱）
 */
class CategorySectionViewHolder(
    parent: ViewGroup,
    onBookClick: (BookRecord) -> Unit,
    private val onCategoryClick: (Long, String) -> Unit
) : BaseViewHolder(parent, R.layout.holder_shelf_category_section_layout) {

    private val headerLayout = itemView.findViewById<View>(R.id.shelf_category_section_header_LinearLayout)
    private val categoryTitle: TextView = itemView.findViewById(R.id.shelf_category_section_title_TextView)
    private val categoryCount: TextView = itemView.findViewById(R.id.shelf_category_section_trailing_TextView)
    private val recyclerView: CustomRecyclerView =
        itemView.findViewById(R.id.shelf_category_section_data_RecyclerView)

    // 每個 holder 建一次 ShelfAdapter；bind() 只換 items。
    private val adapter = ShelfAdapter(onBookClick, onCategoryClick)

    /**
     * Both strings are lazy, so the resources are first read during the first bind rather than at
     * construction.
     */
    private val countSuffixFormat: String by lazy { itemView.context.getString(R.string.shelf_category_count_suffix) }
    private val countSuffixPrefix: String by lazy { itemView.context.getString(R.string.shelf_category_count_suffix_prefix) }

    init {
        recyclerView.adapter = adapter
        // Without an item animator, swapping items on a rebind shows no change animation.
        recyclerView.itemAnimator = null
    }

    override fun bind(data: Any?) {
        // Any other kind of data leaves the views with whatever the previous bind set.
        if (data !is CategorySectionEntity) return
        val name = data.categoryName
        val books = data.previewBooks
        val total = data.totalCount

        // 設定分類標題和數量
        categoryTitle.text = name
        // total is passed as a String, so the format resource needs a string placeholder. For
        // example, total 12 shows countSuffixPrefix followed by the format filled with "12".
        categoryCount.text = countSuffixPrefix + countSuffixFormat.format(total.toString())

        // 組成分類下的項目清單：書籍 + 查看全部卡片（若書量超過預覽數量）
        val categoryItems: List<ShelfItemBase> = books.map {BookItem(it)}
        // For example, total 15 with 10 previews gives 5, and a ViewAllItem(5) is appended. A
        // total of 10 or less gives zero or a negative number, so no card is added.
        val remainingCount = total - books.size
        val items = if (remainingCount > 0) {
            categoryItems + ViewAllItem(
                categoryId = data.categoryId,
                remainingCount = remainingCount,
                categoryName = name
            )
        } else {
            categoryItems
        }
        adapter.setItems(items)

        // 綁定分類區段 Header 點擊事件
        headerLayout.setOnClickListener {
            // The listener is replaced on every bind, so a recycled holder reports the category it
            // currently shows.
            onCategoryClick(data.categoryId, data.categoryName)
        }

    }
}
