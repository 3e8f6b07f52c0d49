/*
 * Text and prefix with a visibility flag, plus separate DOM text and prefix.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TtsTopProbe(
    val text: String,
    val prefix: String,
    val prefixVisible: Boolean,
    val domText: String,
    val domPrefix: String,
)
