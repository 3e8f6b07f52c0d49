/*
 * Per index, flags for scroll controller and progression range, plus nullable progression and
 * scroll values.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class ReaderPageReadiness(
    val index: Int,
    val hasScrollController: Boolean,
    val hasProgressionRange: Boolean,
    val startProgression: Double?,
    val endProgression: Double?,
    val scrollYPx: Int?,
    val maxScrollYPx: Int?,
) {
}
