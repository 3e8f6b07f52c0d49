/*
 * Waits, then checks whether the paged reader is still at the locator captured at creation and has
 * hit the trial boundary at the end of the book. If so, it logs the event, sends a
 * trial_limit_reached analytics event and shows the trial end dialog. A missing navigator, locator
 * or chapter map, a changed href or progression, or continuous scroll mode ends the check without
 * any effect.
 */
package com.pelnetec.talnenia.ui.reader.readium

import analytics.Analytics
import kotlinx.coroutines.delay
import v9.Logger2 as AppLogger
import app.reader5.ReaderViewMode

class TrialLimitCoroutine(
    private val activity: ReadiumReaderActivity,
    private val location: direction.Locator,
    private val chapterIndex: Int,
    private val atBookEnd: Boolean,
    private val atChapterEnd: Boolean,
) {

    suspend fun check() {
        // Comparing the location after this pause drops the check whenever the reader moved in the
        // meantime.
        delay(600L)
        val nav = this.activity.navigator ?: return
        val flow = nav.locatorFlow ?: return
        val loc = flow.value ?: return
        val href = loc.href
        if (href != this.location.href) return
        if (loc.locations.progression != this.location.locations.progression) return

        val chapters = this.activity.chapterLookup() ?: return
        // A href that is not listed gives -1, and that fails the currentIdx >= chapterIndex
        // test.
        val currentIdx = chapters[href.toString()] ?: -1
        // A missing publication or reading order gives a total of 0, which always passes the total
        // <= chapterIndex + 1 test.
        val total = this.activity.publication?.readingOrder?.size ?: 0
        if (this.activity.viewMode == ReaderViewMode.CONTINUOUS_SCROLL) return

        // All five conditions must hold. For example, chapterIndex 4 with 5 reading-order items
        // passes because 5 <= 5, while 6 items fail.
        if (
            this.chapterIndex >= 0 &&
            currentIdx >= this.chapterIndex &&
            total <= this.chapterIndex + 1 &&
            this.atBookEnd &&
            this.atChapterEnd
        ) {
            AppLogger.log(
                "ReadiumReaderActivity",
                "[TRIAL] 书末右翻无页可翻 chapterIndex=$currentIdx boundary=${this.chapterIndex}",
            )
            // The source is fixed here, so the trigger type that gets sent is always tap_forward.
            val source = PageEdgeAction.TAP_FORWARD
            val triggerType = when (source) {
                PageEdgeAction.TAP_FORWARD -> "tap_forward"
                PageEdgeAction.CHAPTER_END_SWIPE -> "chapter_end_swipe"
                PageEdgeAction.SCROLL_BOUNDARY_END -> "scroll_boundary_end"
            }
            Analytics.logEvent(
                "trial_limit_reached",
                "book_id", this.activity.bookId,
                "trigger_type", triggerType,
            )
            this.activity.trialDialogHost().showTrialEndDialog()
        }
    }

}
