/*
 * Bundles a chapter's HTML, its text, an optional TTS snapshot, soft-break offsets, link speech
 * strings and masked ranges.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.tts.TtsPageTextSnapshot

internal data class PreparedChapter(
    val html: String,
    val text: String,
    val snapshot: TtsPageTextSnapshot?,
    val softLineBreakOffsets: Set<Int>,
    val bibleLinkSpeeches: ArrayList<String>,
    val maskedRanges: List<IntRange>,
)
