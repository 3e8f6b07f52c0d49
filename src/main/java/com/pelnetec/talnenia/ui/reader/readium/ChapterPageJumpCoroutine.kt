/*
 * Runs as a coroutine body that moves the reader to a page inside a chapter: it fetches a locator
 * on Dispatchers.IO, turns the page index into a progression fraction, marks the move as user
 * navigation, navigates and logs. A missing locator reports a failure and stops early.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChapterPageJumpCoroutine(private val activity: ReadiumReaderActivity, private val analytics: zm.n_2, private val pageCount: Int, private val pageIndex: Int, private val pageHolder: ReaderNavigator, private val publication: i00.j0_2, private val bookLocator: i00.s) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        var locator = withContext(
            Dispatchers.IO,
            androidx.lifecycle.z_2(publication, bookLocator, null, 8) as suspend CoroutineScope.() -> i00.y_2?
        )
        // A null result ends the jump with the locator_missing failure, so nothing is marked,
        // navigated or logged.
        if (locator == null) {
            ReadiumReaderActivity.reportJumpFailure("locator_missing", analytics)
            return
        }
        // Aims at the middle of the page: pageIndex 2 of pageCount 10 gives (2 + 0.5) / 10 = 0.25.
        // Out-of-range indexes are clamped to 0.0 or 1.0, and pageCount 0 gives 0.0.
        var progression = if (pageCount > 0) ((pageIndex + 0.5) / pageCount).coerceIn(0.0, 1.0) else 0.0
        val jumpLocator = i00.y_2.e(locator, progression, null, 29)
        activity.markUserNavigation("chapter_page_jump")
        ReadiumReaderActivity.navigateToLocator(activity, analytics, pageHolder, jumpLocator, PageJumpCallback(pageHolder, jumpLocator, 1))
        v9.Logger2.i(
            "ReadiumReaderActivity",
            "[READER] 进度条页跳转 pathIndex=0 page=$pageIndex/$pageCount progression=$progression"
        )
    }
}
