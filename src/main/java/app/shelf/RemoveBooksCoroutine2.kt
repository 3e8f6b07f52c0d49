/*
 * Removes books in two stages: variant 0 hands the books to the activity's shelf view model and
 * returns its syncSelection result; any other variant runs variant 0 on the IO dispatcher, then
 * updates the adapter and shows a toast on the caller's context.
 */
package app.shelf

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.toast.ToastUtils

class RemoveBooksCoroutine2(
    private val activity: FolderBookListActivity,
    private val books: List<ShelfBookItemEntity>,
    private val variant: Int
) {
    suspend operator fun invoke(): Any? {
        when (variant) {
            0 -> {
                activity.shelfViewModel.setBooks(books)
                return activity.shelfViewModel.syncSelection()
            }
            else -> {
                // Runs the removal (variant 0) on the IO dispatcher
                val result = withContext(Dispatchers.IO) {
                    RemoveBooksCoroutine2(activity, books, 0)()
                } as ShelfBatchRemoveResult

                // Empty failedIds means every book was removed, so selection mode ends and the
                // list is reset and refreshed.
                if ((result.failedIds as List<*>).isEmpty()) {
                    activity.bookAdapter.exitSelectionMode()
                    activity.resetAndRefresh()
                    ToastUtils.showShortToast(R.string.shelf_remove_from_shelf_success)
                } else {
                    // Ids are compared against each book's trimmed resourceId, so a book with " a1
                    // " stays selected when "a1" failed.
                    val failedIds = (result.failedIds as List<*>).toSet()
                    // 更新选择状态：保留失败的项目
                    val failedBooks = activity.bookAdapter.selectedBooks.filter { book ->
                        failedIds.contains(book.resourceId.trim())
                    }
                    activity.bookAdapter.setSelectedBooks(failedBooks)
                    ToastUtils.showShortToast(R.string.shelf_remove_from_shelf_partial_failed)
                }
                return Unit
            }
        }
    }
}
