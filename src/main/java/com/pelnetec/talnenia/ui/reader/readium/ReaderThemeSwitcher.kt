package com.pelnetec.talnenia.ui.reader.readium

import android.os.Handler
import android.os.Looper
import app.constants.ThemePalette
import app.tts4.SdkInitializer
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
    /** Starts at the theme the brightness panel saved, DEFAULT when none was saved. */
    val themeState = MutableStateFlow(
        ThemePalette.fromStorageValue(SdkInitializer.requireSdk().config.preferences.getString("reader_background_theme", ""))
            ?: ThemePalette.DEFAULT
    )
    val theme: StateFlow<ThemePalette> get() = themeState

    @Volatile
    var switching = false

    /** Posts the deferred steps of a switch on the main thread. */
    val handler = Handler(Looper.getMainLooper())
}
