/*
 * Holds, as one immutable value, the chapter XML, display text, start offset, JS probe results,
 * soft line-break offsets, Bible link speeches and masked ranges.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.speech.text.TtsBibleLinkSpeech
import app.speech.text.TtsPageContinuation
import app.tts.TtsPageTextSnapshot

/**
 * As a data class, its equality, hashCode and copy() cover all fourteen properties.
 */
internal data class TtsStartPayload(
    val chapterXml: String,
    val displayText: String,
    val pageTextSnapshot: TtsPageTextSnapshot?,
    val pageContinuation: TtsPageContinuation?,
    val startOffset: Int,
    val visibleBottomProbeEndOffset: Int,
    val usedJsProbe: Boolean,
    val jsSnapBackwardAllowed: Boolean,
    val jsProbeTextLength: Int,
    val jsProbePrefixLength: Int,
    val jsProbePrefixVisible: Boolean,
    val softLineBreakOffsets: Set<Int>,
    val bibleLinkSpeeches: List<TtsBibleLinkSpeech>,
    val maskedRanges: List<IntRange>
)
