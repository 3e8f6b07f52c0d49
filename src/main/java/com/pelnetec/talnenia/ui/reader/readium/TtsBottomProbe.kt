/*
 * An internal data class wrapping one string; equality compares only that text.
 */
package com.pelnetec.talnenia.ui.reader.readium

internal data class TtsBottomProbe(
    val text: String,
)
