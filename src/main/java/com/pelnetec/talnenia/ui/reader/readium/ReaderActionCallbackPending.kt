package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import app.AppCoroutines
import app.AppGraph
import book.Book
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.BookshelfEntryPoint
import display.DarkModeController
import kotlinx.coroutines.CoroutineScope
import playback.PlaybackActionController
import saving.ReaderSaveCoordinator
import tts.ReaderAppearanceController

/**
 * Ids of ReaderActionCallback that nothing in the app builds (only ids 7 and 8 are built); moved out
 * unchanged: they need classes that exist nowhere (DarkModeController, BookshelfEntryPoint, SessionRuntime,
 * AppGraph, ReaderAppearanceController, PlaybackActionController, ReaderHostGestures, ReaderSaveCoordinator,
 * ProgressGuardFeature, book.Book, an idle tracker, a navigator controller, chapter cues, a rights extractor)
 * and a no-argument dismissDialog().
 */
private class ReaderActionCallbackPending(val self: ReadiumReaderActivity, val id: Int) {
    fun invoke(): Any? = when (id) {
            0 -> DarkModeController(self.applicationContext)
            1 -> {
                // Counts one user interaction and resets idle tracking to now.
                self.userActivityCounter.value += 1L
                val tracker = self.idleTracker
                tracker.lastInteractionAt = SystemClock.uptimeMillis()
                tracker.idleCount = 0
                Unit
            }
            9 -> BookshelfEntryPoint(self)
            10 -> SessionRuntime(
                self,
                AppGraph.component().storage.sessionRepository(),
                self.progressSource
            )
            11 -> ReaderAppearanceController.toSpokenNameMap(
                self.resources.getStringArray(R.array.book_id),
                self.resources.getStringArray(R.array.book_tts_spoken_name),
            )
            14 -> PlaybackActionController(
                wdKey = self.bookKey,
                bookTitle = self.bookTitle,
                koPosition = self.currentProgressPercent(),
            )
            15 -> ReaderHostGestures(
                CoroutineScope(self.lifecycleScope.coroutineContext + AppCoroutines.baseContext),
                { self.syncHostState() },
                { self.handleHostAction() },
            )
            19 -> ReaderSaveCoordinator(self, self.bookKey, ProgressGuardFeature(self))
            21 -> self.navigatorController?.currentPosition()
            25 -> {
                self.navigatorController?.saveProgress()
                self.chapterCues.refresh()
                Unit
            }
            26 -> {
                val rights = self.bookInfoExtractor?.rights()
                // Missing rights count as readable. Otherwise reading needs remaining > 0.
                rights == null || rights.remaining > 0L
            }
            27 -> self.readerPage?.version == Book.Version.FIXED
            28 -> {
                self.hideChrome()
                val locator = self.navigatorController?.currentLocator()?.value
                locator?.href?.let {
                    // Drops the "#fragment" part so the chapter file itself is opened.
                    self.openHref(it.toString().substringBefore('#'))
                }
                self.refreshCatalog()
                self.dismissDialog()
            }
            else -> self.dismissDialog()
    }
}
