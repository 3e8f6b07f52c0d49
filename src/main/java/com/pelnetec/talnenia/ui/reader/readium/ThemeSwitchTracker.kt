package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import app.constants.ThemePalette
import v9.Logger2 as AppLogger

/**
 * One theme switch from [fromTheme] to [toTheme], started at [startedAt] (elapsedRealtime).
 * [pendingState] is 1 until the navigator has applied the theme and 0 after; [complete] ends
 * the switch the first time it is called and does nothing after that.
 */
class ThemeSwitchTracker(
    val switcher: ReaderThemeSwitcher,
    val fromTheme: ThemePalette,
    val toTheme: ThemePalette,
    val startedAt: Long,
) {
    @Volatile
    var pendingState = 1

    @Volatile
    var completionRequested = false

    private var completed = false

    fun complete() {
        synchronized(this) {
            if (completed) return
            completed = true
        }
        // A newer switch that has already begun keeps its own switching flag.
        if (switcher.theme.value == toTheme) {
            switcher.switching = false
        }
        AppLogger.log(
            "ReadiumReaderActivity",
            "[ReadiumPerf] event=theme_switch from=${fromTheme.storageValue} to=${toTheme.storageValue}" +
                " cssApplied=${pendingState == 0} elapsedMs=${SystemClock.elapsedRealtime() - startedAt}",
        )
    }
}
