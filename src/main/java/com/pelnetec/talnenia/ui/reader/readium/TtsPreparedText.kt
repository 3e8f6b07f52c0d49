/*
 * Holds text prepared for speech, with an optional snapshot, an optional continuation and masked
 * ranges; the no-argument constructor gives an empty value.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.tts.TtsPageTextSnapshot
import app.speech.text.TtsPageContinuation

internal data class TtsPreparedText(
    val text: String,
    val snapshot: TtsPageTextSnapshot?,
    val continuation: TtsPageContinuation?,
    val maskedRanges: List<*>,
) {
    constructor() : this("", null, null, emptyList<Any?>())
}
