/*
 * Flips the bookmark at the reader's current position: it computes the position off the main
 * thread, looks up whether a bookmark already exists there, then deletes or adds it and reports
 * the outcome as a SyncChangeKind. Each of the three exit paths logs, calls finishBookmarkToggle
 * and then invokes the callback once, in that order.
 */
package com.pelnetec.talnenia.ui.reader.readium

import v9.Logger2 as AppLogger
import app.reader5.ReaderViewMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class BookmarkToggle(
    private val activity: ReadiumReaderActivity,
    private val wasBookmarked: Boolean?,
    private val callback: (ReadiumReaderActivity.SyncChangeKind) -> Unit
) {
    suspend fun toggle() {
        val position = withContext(Dispatchers.IO) {
            activity.computeBookmarkWindow()
        }
        if (position == null) {
            AppLogger.warn("ReadiumReaderActivity", "[READER] 书签窗口计算失败，跳过 toggle")
            activity.logBookmarkToggle("no_position", null, wasBookmarked, null)
            activity.finishBookmarkToggle()
            callback(ReadiumReaderActivity.SyncChangeKind.FAILED)
            return
        }
        val result = activity.queryBookmark(position)
        // A failed lookup stops here, because without it the code cannot tell whether to add or
        // delete.
        if (result.isFailure) {
            activity.logBookmarkToggle("query_failed", position, wasBookmarked, null)
            activity.finishBookmarkToggle()
            callback(ReadiumReaderActivity.SyncChangeKind.FAILED)
            return
        }
        val existing = result.getOrNull()
        val success = if (existing != null) {
            activity.deleteBookmark(position)
        } else {
            activity.addBookmark(position)
        }
        // A true success does not say which operation ran, so the earlier lookup picks DELETED or
        // ADDED; a false success becomes FAILED.
        val changeKind = when {
            existing != null && success -> ReadiumReaderActivity.SyncChangeKind.DELETED
            existing == null && success -> ReadiumReaderActivity.SyncChangeKind.ADDED
            else -> ReadiumReaderActivity.SyncChangeKind.FAILED
        }
        activity.logBookmarkToggle(changeKind.name.lowercase(), position, wasBookmarked, existing != null)
        if (activity.viewMode == ReaderViewMode.CONTINUOUS_SCROLL && changeKind != ReadiumReaderActivity.SyncChangeKind.FAILED) {
            // Strips the fragment before refreshing, e.g. "ch1.xhtml#p3" becomes "ch1.xhtml"; an
            // href without '#' is passed unchanged.
            activity.refreshBookmarks(
                listOf(position.href.substringBefore('#')),
                true
            )
        }
        activity.finishBookmarkToggle()
        callback(changeKind)
    }
}
