/*
 * kind 0 passes the books to the view model, calls setBooks and then syncSelection, and returns
 * the value of syncSelection. Any other kind runs a kind-0 instance on IO and casts its result to
 * ShelfBatchRemoveResult, so the kind-0 path must produce that type. After that cast, it either
 * leaves selection mode or narrows the selection to the books that failed.
 */
package app.shelf

import com.pelnetec.talnenia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import ui.toast.ToastUtils

/** 從書架移除書籍：kind 0 交由 ViewModel 執行移除，其餘在 IO 上執行後依結果更新書架。 */
class RemoveBooksCoroutine(
    private val kind: Int,
    private val owner: HomeBookShelfFragment,
    private val bookIds: List<com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity>
) {

    suspend fun run(): Any? =
        if (kind == 0) {
            with(owner.viewModel) {
                setBooks(bookIds)
                syncSelection()
            }
        } else {
            // NonCancellable lets the removal run to completion even if the calling coroutine is
            // cancelled meanwhile.
            val result = withContext(Dispatchers.IO + NonCancellable) {
                RemoveBooksCoroutine(0, owner, bookIds).run()
            } as ShelfBatchRemoveResult
            if ((result.failedIds as List<*>).isEmpty()) {
                owner.shelfAdapter.exitSelectionMode()
                ToastUtils.showShortToast(R.string.shelf_remove_from_shelf_success)
            } else {
                // 只保留移除失敗的書籍
                val failedIds = (result.failedIds as List<*>).toSet()
                val remaining = owner.shelfAdapter.selectedBooks.filter {
                    failedIds.contains(it.resourceId.trim())
                }
                owner.shelfAdapter.setSelectedBooks(remaining)
                ToastUtils.showShortToast(R.string.shelf_remove_from_shelf_partial_failed)
            }
            Unit
        }
}
