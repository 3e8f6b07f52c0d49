/*
 * Runs one folder-screen action, chosen by the action code fixed at construction, as a no-argument
 * function. Codes 0 to 4 act on the activity's selection: remove the selected books in a
 * coroutine, call removeBooks with an empty string, raise or clear exitSelectionPending, or toggle
 * select-all. Any other code marks the shelf book's archive deleted and refreshes.
 */
package app.shelf

import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FolderActionCallback(
    private val activity: FolderBookListActivity,
    private val actionType: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (actionType) {
            0 -> {
                // toList snapshots the selection, so the coroutine removes the books selected at
                // this moment even if the adapter's set changes later.
                val selected = activity.bookAdapter.selectedBooks.toList()
                if (selected.isNotEmpty()) {
                    MainScope().launch(
                        ErrorReporter2.handler,
                        block = { RemoveBooksCoroutine2(activity, selected, 1)() }
                    )
                }
            }
            1 -> {
                activity.removeBooks("")
            }
            2 -> {
                // Codes 2 and 4 do nothing while the activity has a category id.
                if (!activity.hasCategoryId()) {
                    activity.exitSelectionPending.value = true
                }
            }
            3 -> {
                activity.exitSelectionPending.value = false
            }
            4 -> {
                if (!activity.hasCategoryId()) {
                    activity.bookAdapter.toggleSelectAll()
                }
            }
            else -> {
                val resource = activity.shelfBook
                if (resource != null) {
                    val resourceId = resource.clientArchiveId
                    // 标记归档已删除，然后刷新列表
                    try {
                        // runInTransaction checks the current user and holds the session lock around the write.
                        SdkInitializer.requireSdk().userRepository.runInTransaction({ cachedUser ->
                            cachedUser?.markArchiveDeleted(resourceId)
                        }, true)
                    } catch (e: Throwable) {
                        ErrorReporter2.reportError(e)
                    }
                    // Runs even when the transaction threw, since the catch only reports the
                    // error.
                    activity.resetAndRefresh()
                    MainScope().launch(
                        ErrorReporter2.handler,
                        block = { FolderActivityCoroutine(activity, 0)() }
                    )
                }
            }
        }
    }
}
