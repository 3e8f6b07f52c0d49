package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.R
import constants.SyncStatus
import com.pelnetec.talnenia.entity.BookmarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2
import repository.BookmarkPositionTask
import repository.BookmarkRepository
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer
import tasks.RepositoryTask

/**
 * Runs on the IO dispatcher. A failed repository write is logged and returned as false, never
 * thrown.
 */
suspend fun ReadiumReaderActivity.saveBookmark(position: ReadiumBookmarkPagePosition): Boolean = withContext(Dispatchers.IO) {
    val bookmark = BookmarkEntity()
    bookmark.id = ""
    bookmark.createTime = System.currentTimeMillis()
    bookmark.resourceId = resourceId
    bookmark.pagePath = position.pagePath
    val index = readingOrderIndex()
    bookmark.chapterIndex = index?.indexOf(position.pagePath.substringBefore('#')) ?: 0
    // indexOf gives -1 for a page not in the reading order, so clamp to keep chapterIndex
    // non-negative.
    if (bookmark.chapterIndex < 0) bookmark.chapterIndex = 0
    val titleIndex = titleIndex()
    val hrefs = readingOrderHrefs()
    val fallbackTitle = bookTitle().takeIf { it.isNotEmpty() } ?: resourceId
    // Use the chapter's own title, else the nearest preceding chapter that has one, else the book title.
    val title = titleIndex[position.pagePath.substringBefore('#')]?.takeIf { it.isNotEmpty() }
        ?: run {
            // Searches earlier entries nearest first: for a page at index 3 it tries 2, 1, 0. For
            // an unknown page indexOf is -1, the range is empty and the book title is used.
            for (i in hrefs.indexOf(position.pagePath.substringBefore('#')) - 1 downTo 0) {
                val candidate = titleIndex[hrefs[i].substringBefore('#')]?.takeIf { it.isNotEmpty() }
                if (candidate != null) return@run candidate
            }
            null
        }
        ?: fallbackTitle
    bookmark.chapterTitle = title
    bookmark.startOffset = position.startOffset
    // A known page number replaces the position's own summary with the localized chapter-page
    // text.
    bookmark.summary = position.pageNumber?.let { getString(R.string.bookmark_chapter_page, it.toInt()) } ?: position.summary
    bookmark.status = SyncStatus.NORMAL
    val result = runCatching {
        val repository = SdkInitializer.components().bookmarkRepository
        repository.execute(RepositoryTask(19, bookmark, repository), true)
    }
    result.exceptionOrNull()?.let { Logger2.error("ReadiumReaderActivity", "[READER] saveBookmark 异常: $it") }
    result.isSuccess
}

suspend fun ReadiumReaderActivity.deleteCurrentPageBookmark(position: ReadiumBookmarkPagePosition): Boolean = withContext(Dispatchers.IO) {
    val result = runCatching {
        SdkInitializer.components().bookmarkRepository
            .execute(BookmarkPositionTask(position.startOffset, position.endOffset, 1, resourceId, position.pagePath), true)
    }
    result.exceptionOrNull()?.let { Logger2.error("ReadiumReaderActivity", "[READER] deleteCurrentPageBookmark 异常: $it") }
    result.isSuccess
}

/**
 * Success with null means no bookmark here. A failed query stays in the Result after logging, so
 * callers can tell the two apart.
 */
suspend fun ReadiumReaderActivity.getBookmarkEntity(position: ReadiumBookmarkPagePosition): kotlin.Result<BookmarkEntity?> = withContext(Dispatchers.IO) {
    runCatching {
        SdkInitializer.components().bookmarkRepository
            .query(BookmarkPositionTask(position.startOffset, position.endOffset, 0, resourceId, position.pagePath), true) as BookmarkEntity?
    }.also { result ->
        result.exceptionOrNull()?.let { Logger2.error("ReadiumReaderActivity", "[READER] getBookmarkEntity 异常: $it") }
    }
}

/**
 * Any failure here, reported or not, also yields null, so null does not always mean no bookmark.
 */
suspend fun ReadiumReaderActivity.findBookmarkEntity(position: ReadiumBookmarkPagePosition): BookmarkEntity? = withContext(Dispatchers.IO) {
    runCatching {
        val holder = SdkInitializer.bookmarkHolder()
        try {
            (holder.value as BookmarkRepository)
                .query(BookmarkPositionTask(position.startOffset, position.endOffset, 0, resourceId, position.pagePath), true) as BookmarkEntity?
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            null
        }
    }.getOrNull()
}
