package app.sync3

import app.scroll.ShelfSyncTask
import kotlinx.coroutines.withContext

/** Members of WidgetSyncCoroutine that nothing in the app calls (nothing builds kind 0); moved out unchanged: they need ShelfSyncTask kind 14, which exists nowhere. */
private class WidgetSyncCoroutinePending(val kind: Int, val repository: ShelfSyncClient) {
    suspend fun invoke(): Any? = when (kind) {
        0 -> stage0()
        else -> null
    }

    private suspend fun stage0(): Any? {
        return withContext(repository.account.ioDispatcher, ShelfSyncTask(repository, 14))
    }
}
