/*
 * Saves, deletes and looks up bookmarks for the reader's current page, each on the IO dispatcher.
 * Every operation gets the bookmark repository by casting the first component of
 * SdkInitializer.createSdkConfig(), then runs a task built from the page position and the
 * activity's resourceId. Errors are caught and logged, so callers get false, a failed Result or
 * null instead of an exception.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.R
import app.constants.DataStatus
import com.pelnetec.talnenia.entity.BookmarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2
import repository.BookmarkPositionTask
import app.sync3.ShelfRepository as BookmarkRepository
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer
import tasks.RepositoryTask

/**
 * Builds a new entity from the page position and saves it in one repository transaction; returns
 * true only if nothing threw.
 */
internal suspend fun ReadiumReaderActivity.saveBookmark(position: ReadiumBookmarkPagePosition): Boolean = withContext(Dispatchers.IO) {
    val bookmark = BookmarkEntity()
    bookmark.dataId = ""
    bookmark.createTime = System.currentTimeMillis()
    bookmark.resourceId = resourceId
    bookmark.pagePath = position.href
    val index = hrefIndex()
    // The chapter order comes from the href with its fragment removed, so "ch3.xhtml#p2" looks up
    // "ch3.xhtml"; if that is fourth in the index, the position is 3.
    bookmark.filePosition = index?.indexOf(position.href.substringBefore('#')) ?: 0
    // indexOf returns -1 for an href that is not in the index, so that case is clamped to the
    // first chapter.
    if (bookmark.filePosition < 0) bookmark.filePosition = 0
    val titleIndex = titleIndex()
    val hrefs = hrefIndex()
    val fallbackTitle = bookTitle().takeIf { it.isNotEmpty() } ?: resourceId
    // Use the chapter's own title, else the nearest preceding chapter that has one, else the book title.
    val title = titleIndex[position.href.substringBefore('#')]?.takeIf { it.isNotEmpty() }
        ?: run {
            // If the href is not in the list, indexOf gives -1 and the range starts at -2, so the
            // loop runs zero times and the book title is used.
            for (i in hrefs.indexOf(position.href.substringBefore('#')) - 1 downTo 0) {
                val candidate = titleIndex[hrefs[i].substringBefore('#')]?.takeIf { it.isNotEmpty() }
                if (candidate != null) return@run candidate
            }
            null
        }
        ?: fallbackTitle
    bookmark.tocTitle = title
    bookmark.firstWordOffset = position.firstWordOffset
    // A known chapter page number becomes the localized summary; otherwise the position's own
    // summary text is kept.
    bookmark.summary = position.chapterPageNumber?.let { getString(R.string.bookmark_chapter_page, it.toInt()) } ?: position.summary
    bookmark.dataStatus = DataStatus.NORMAL
    val result = runCatching {
        val repository = (SdkInitializer.createSdkConfig().first as BookmarkRepository)
        repository.runInTransaction(RepositoryTask(19, bookmark, repository), true)
    }
    result.exceptionOrNull()?.let { Logger2.error("ReadiumReaderActivity", "[READER] saveBookmark 异常: $it") }
    result.isSuccess
}

/**
 * Removes the bookmark that matches this page's word-offset range, href and resource; logs any
 * error and returns false.
 */
internal suspend fun ReadiumReaderActivity.deleteCurrentPageBookmark(position: ReadiumBookmarkPagePosition): Boolean = withContext(Dispatchers.IO) {
    val result = runCatching {
        (SdkInitializer.createSdkConfig().first as BookmarkRepository)
            .runInTransaction(BookmarkPositionTask(position.firstWordOffset, position.lastWordOffset, 1, resourceId, position.href), true)
    }
    result.exceptionOrNull()?.let { Logger2.error("ReadiumReaderActivity", "[READER] deleteCurrentPageBookmark 异常: $it") }
    result.isSuccess
}

/**
 * Returns a Result so callers can tell a failed lookup from a page with no bookmark, which is a
 * success holding null.
 */
internal suspend fun ReadiumReaderActivity.getBookmarkEntity(position: ReadiumBookmarkPagePosition): kotlin.Result<BookmarkEntity?> = withContext(Dispatchers.IO) {
    runCatching {
        (SdkInitializer.createSdkConfig().first as BookmarkRepository)
            .query(BookmarkPositionTask(position.firstWordOffset, position.lastWordOffset, 0, resourceId, position.href), true) as BookmarkEntity?
    }.also { result ->
        result.exceptionOrNull()?.let { Logger2.error("ReadiumReaderActivity", "[READER] getBookmarkEntity 异常: $it") }
    }
}

/**
 * Runs the same query as getBookmarkEntity but returns a plain nullable entity. Query errors go to
 * ErrorReporter, while an error from createSdkConfig itself is dropped by getOrNull without a
 * report.
 */
internal suspend fun ReadiumReaderActivity.findBookmarkEntity(position: ReadiumBookmarkPagePosition): BookmarkEntity? = withContext(Dispatchers.IO) {
    runCatching {
        val holder = SdkInitializer.createSdkConfig()
        try {
            (holder.first as BookmarkRepository)
                .query(BookmarkPositionTask(position.firstWordOffset, position.lastWordOffset, 0, resourceId, position.href), true) as BookmarkEntity?
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            null
        }
    }.getOrNull()
}
