package app.shelf

/**
 * 「查看全部」卡片的資料模型。
 *
 * 當分類中的書籍總數超過預覽書籍數量時，附加在預覽列表的最後。
 *
 * @param remainingCount 尚未預覽的書籍數量（總數 - 預覽數）
 * @param categoryId 分類 ID
 * @param categoryName 分類名稱
 */
data class ViewAllItem(
    val remainingCount: Int,
    val categoryId: Long,
    val categoryName: String
) : ShelfItemBase() {

    /**
     * Gives a shorter "ViewAll" label in place of the generated class-name form.
     */
    override fun toString(): String =
        "ViewAll(remainingCount=$remainingCount, categoryId=$categoryId, categoryName=$categoryName)"
}
