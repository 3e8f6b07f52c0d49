package app.tts4

import com.pelnetec.talnenia.ui.reader.readium.ReaderOverlayAction

/**
 * Members of GlobalTtsOverlay that nothing in the app calls; moved out unchanged: they need
 * ReaderOverlayAction, which exists nowhere.
 */
private class GlobalTtsOverlayPending {
    val readerCallback = ReaderOverlayAction(1, this)
}
