package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import android.view.GestureDetector
import android.view.ViewConfiguration
import androidx.lifecycle.lifecycleScope
import app.AppCoroutines
import app.AppGraph
import book.Book
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.BookshelfEntryPoint
import com.pelnetec.talnenia.ui.read.MultiGestureListener
import display.DarkModeController
import kotlinx.coroutines.CoroutineScope
import playback.PlaybackActionController
import saving.ReaderSaveCoordinator
import tts.ReaderAppearanceController

// 按 id 分发阅读器 Activity 的各项操作。
internal class ReaderActionCallback(val self: ReadiumReaderActivity, val id: Int) : () -> Any? {
    /**
     * Each id selects one action, and the result type depends on the id: a controller, a plain
     * value, or Unit. Callers must cast to the type their id returns.
     */
    @Suppress("kotlin:S3776", "kotlin:S134", "kotlin:S131")
    override fun invoke(): Any? = when (id) {
        0 -> DarkModeController(self.applicationContext)
        1 -> {
            // Counts one user interaction and resets idle tracking to now.
            self.userActivityCounter.value += 1L
            val tracker = self.idleTracker
            tracker.lastInteractionAt = SystemClock.uptimeMillis()
            tracker.idleCount = 0
            Unit
        }
        // Ids 2, 5, 6 and 8 all recreate the activity.
        2 -> self.recreate()
        3 -> ViewConfiguration.get(self).scaledTouchSlop.toFloat()
        4 -> self.panelAction(self.panelHost, "chrome")
        5 -> self.recreate()
        6 -> self.recreate()
        7 -> self.invokeAfterExit()
        8 -> self.recreate()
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
        12 -> self.bookKey
        13 -> self.bookTitle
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
        16 -> ViewConfiguration.get(self).scaledTouchSlop.toFloat()
        17 -> GestureDetector(self, MultiGestureListener(4, self))
        18 -> self.panelAction(self.panelHost, "catalog")
        19 -> ReaderSaveCoordinator(self, self.bookKey, ProgressGuardFeature(self))
        20 -> {
            val navigator = self.navigator
            if (navigator != null) {
                self.restoreNavigator(navigator, true, navigator.currentLocation())
            }
            Unit
        }
        21 -> self.navigatorController?.currentPosition()
        22 -> {
            val navigator = self.navigator
            // Returns false when there is no navigator yet.
            navigator != null && navigator.isLoaded
        }
        23 -> self.dismissOverlays()
        24 -> self.pressBinder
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
