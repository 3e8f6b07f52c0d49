package com.pelnetec.talnenia.ui.reader.readium

import android.os.Handler
import android.os.Looper
import app.constants.ThemePalette
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The reader's background theme: the current [theme] (written through [themeState]), the [host]
 * screen that a switch restyles, and [switching], which is true from the start of a switch until
 * its [ThemeSwitchTracker] completes.
 */
class ReaderThemeSwitcher(
    val host: ReadiumReaderActivity,
    val listener: ReaderActivityCallbacks,
) {
    val themeState = MutableStateFlow(ThemePalette.DEFAULT)
    val theme: StateFlow<ThemePalette> get() = themeState

    @Volatile
    var switching = false

    /** Posts the deferred steps of a switch on the main thread. */
    val handler = Handler(Looper.getMainLooper())
}
