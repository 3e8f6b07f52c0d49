package com.pelnetec.talnenia.ui.reader.readium

import analytics.Analytics
import app.constants.ThemePalette
import app.reader5.ReaderViewMode

/** Reports the reader's layout-mode changes of the book that [resourceId] gives. */
class ReaderModeTracker(private val resourceId: () -> String) {

    /** One event per mode change: the book, the new mode and the theme it is shown in. */
    fun trackModeChanged(mode: ReaderViewMode, theme: ThemePalette) {
        Analytics.trackEvent(
            "reader_mode_changed",
            "book_id", resourceId(),
            "mode", mode.serializedValue,
            "theme", theme.storageValue,
        )
    }
}
