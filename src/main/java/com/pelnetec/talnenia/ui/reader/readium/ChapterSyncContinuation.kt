package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.DiagnosticContext
import navigation.NavigationReason
import direction.Locator

/**
 * Applies a locator to the chapter view. Does nothing while sync is suspended or should be
 * skipped.
 */
class ChapterSyncContinuation(
    private val activity: ReadiumReaderActivity,
) {
    suspend fun invoke(
        host: ReadiumHost,
        locatorInput: Locator,
        context: DiagnosticContext,
    ) {
        // Sync only while chapter sync is neither suspended nor skipped.
        if (!activity.chapterSyncSuspended && !activity.shouldSkipChapterSync()) {
            // The current href is updated before syncChapter runs.
            activity.updateCurrentHref(locatorInput.href.toString())
            activity.syncChapter(host, locatorInput, NavigationReason.CHAPTER_SYNC, context)
        }
    }
}
