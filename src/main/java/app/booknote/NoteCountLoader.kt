/*
 * Loads one page of notes from the local API off the main thread and fills the note list with it,
 * then updates the activity's paging and refresh state. It touches views after withContext
 * returns, so it must be called from the main thread. A refresh replaces the list; otherwise the
 * page is appended.
 */
package app.booknote

import android.view.View
import app.tts4.SdkInitializer
import app.sync.SyncLauncher
import com.pelnetec.talnenia.ui.user.BookNoteCountActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import app.api.ApiHolder
import v9.Logger2

internal suspend fun loadNoteCountPage(
    position: Long,
    isRefresh: Boolean,
    activity: BookNoteCountActivity,
    pageSize: Long,
) {
    val mergeEntities = withContext(Dispatchers.IO) { SdkInitializer.api().queryNotes(position, pageSize) }
    val size = mergeEntities.size
    Logger2.d("BookNoteSummary", "[BookNoteSummary] load_db pos=$position size=$size")

    // While a sync is still pulling, an empty first page keeps the list visible instead of the empty prompt
    if (isRefresh && mergeEntities.isEmpty() && SyncLauncher.hasActiveTasks()) {
        activity.emptyPromptLayout.visibility = View.GONE
        activity.dataRecyclerView.visibility = View.VISIBLE
        activity.refreshLayout.closeHeaderOrFooter()
        // The adapter and pageNo are left unchanged on this path.
        return
    }

    if (isRefresh) activity.noteAdapter.clear()
    activity.noteAdapter.addItems(ArrayList<Any?>(mergeEntities))

    Logger2.d(ApiHolder.json.encodeToString(mergeEntities))
    // pageNo becomes the offset of the next page: position 20 with 20 items gives 40.
    activity.pageNo = position + mergeEntities.size

    // A short page, such as 7 items when pageSize is 20, marks the end, so load-more is turned
    // off.
    activity.refreshLayout.setEnableLoadMore(mergeEntities.size >= pageSize)
    activity.updateEmptyState()
    activity.refreshLayout.closeHeaderOrFooter()
}
