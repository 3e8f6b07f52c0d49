/*
 * Syncs the reader to a navigator locator: unless the activity has chapter sync suspended or
 * skipped, it first records the locator's href as current, then syncs that chapter.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.DiagnosticContext
import app.analytics.SyncScope
import direction.Locator

class ChapterSyncContinuation(
    private val activity: ReadiumReaderActivity,
) {
    suspend fun invoke(
        host: ReaderNavigator,
        locatorInput: Locator,
        context: DiagnosticContext,
    ) {
        // Sync only while chapter sync is neither suspended nor skipped.
        if (!activity.chapterSyncSuspended && !activity.shouldSkipChapterSync()) {
            // The href is stored before syncChapter runs, so the activity already holds the new
            // chapter's href during the sync.
            activity.updateCurrentHref(locatorInput.href.toString())
            activity.syncChapter(host, locatorInput, SyncScope.CHAPTER_SYNC, context)
        }
    }
}
