package app.shelf

import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.vault.SessionGuard
import app.vault.loadCached
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Values 0 to 4 pick the listed actions; any other value marks the current book's archive deleted.
 */
class FolderActionCallback(
    private val activity: FolderBookListActivity,
    private val actionType: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (actionType) {
            0 -> {
                // toList takes a fixed snapshot for the coroutine; nothing launches when no ids
                // are selected.
                val selected = activity.bookAdapter.selectedIds.toList()
                if (selected.isNotEmpty()) {
                    MainScope().launch(
                        ErrorReporter2.handler,
                        block = RemoveBooksCoroutine2(activity, selected, null, 1)
                    )
                }
            }
            1 -> {
                activity.updateKeyword("")
            }
            2 -> {
                // Ignored while the activity has a category id.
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
                    val config = SdkInitializer.createSdkConfig()
                    val resourceId = resource.resourceId
                    // 标记归档已删除，然后刷新列表
                    try {
                        val userRepository = config.primary
                        val userScope = userRepository.currentUser()
                        userScope.ensureCurrent()
                        userRepository.session.checkOpen()
                        val cachedUser = userScope.loadCached(userRepository.cache)
                        val lock = SessionGuard.lock
                        // The lock covers only the ensureCurrent check and the write.
                        lock.lock()
                        try {
                            userScope.ensureCurrent()
                            if (cachedUser != null) {
                                cachedUser.markArchiveDeleted(resourceId)
                            }
                        } finally {
                            lock.unlock()
                        }
                    } catch (e: Throwable) {
                        ErrorReporter2.reportError(e)
                    }
                    activity.bookAdapter.refresh()
                    MainScope().launch(
                        ErrorReporter2.handler,
                        block = FolderActivityCoroutine(activity, null, 0)
                    )
                }
            }
        }
    }
}
