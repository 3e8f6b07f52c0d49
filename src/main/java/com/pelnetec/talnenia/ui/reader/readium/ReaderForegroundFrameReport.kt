package com.pelnetec.talnenia.ui.reader.readium

/**
 * Mesure d'une frame du lecteur au premier plan : phase, dimensions, calque
 * et état de transition du chrome.
 */
data class ReaderForegroundFrameReport(
    val phase: String,
    val width: Int,
    val height: Int,
    val layer: String?,
    val chromeInTransition: Boolean?,
)
