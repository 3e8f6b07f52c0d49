/*
 * Pairs optional text with its LegacyTextReadTiming; text may be null.
 */
package com.pelnetec.talnenia.ui.reader.readium

data class TimedLegacyText(
    val text: String?,
    val timing: LegacyTextReadTiming,
)
