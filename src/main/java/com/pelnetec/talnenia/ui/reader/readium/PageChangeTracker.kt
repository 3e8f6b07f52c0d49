/*
 * Reports a reader background change once: reportBackgroundChange sends an analytics event with
 * both palettes, elapsed time and page, then tells the reading tracker about the new mode. The
 * reported flag makes every later call return at once.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.LoggerHolder
import android.os.SystemClock
import app.constants.ThemePalette
import tracking.BackgroundChangeProperties

class PageChangeTracker(
    val controller: ReaderStateHolder,
    val fromBackground: ThemePalette,
    val toBackground: ThemePalette,
    val startedAt: Long,
) {
    var currentPage = 0
    var selectedPage = -1
    var loaded = false
    var reported = false

    fun reportBackgroundChange() {
        if (reported) return
        reported = true
        // A negative selectedPage means none is selected; for example selectedPage -1 and
        // currentPage 4 report page 4.
        val pageIndex = if (selectedPage >= 0) selectedPage else currentPage
        val listener = controller.backgroundListener
        // startedAt must come from SystemClock.elapsedRealtime, or this difference mixes two
        // clocks.
        val durationMs = SystemClock.elapsedRealtime() - startedAt
        val from = fromBackground
        val activity = listener.activity
        val to = toBackground

        LoggerHolder.instance
            .track(
                "reader.background.changed",
                activity.buildAnalyticsSource(
                    activity.analyticsSession,
                    "reader_background",
                ),
                BackgroundChangeProperties(from, to, activity, durationMs, pageIndex),
            )

        activity.readingTracker.trackModeChanged(activity.currentLayout, to)
    }
}
