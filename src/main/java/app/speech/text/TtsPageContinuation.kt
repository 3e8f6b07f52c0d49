/*
 * Holds one page's text snapshot, display text, line-break offsets, link speeches and masked
 * ranges as a value-compared record.
 */
package app.speech.text

import app.tts.TtsPageTextSnapshot

internal data class TtsPageContinuation(
    val chapterIndex: Int,
    val snapshot: TtsPageTextSnapshot,
    val displayText: String,
    val title: String,
    val softLineBreakOffsets: Set<Int>,
    val bibleLinkSpeeches: List<TtsBibleLinkSpeech>,
    val maskedRanges: List<IntRange>,
)
