package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * mode 0 reads the page text directly; any other mode runs the same lookup bounded to 1500 ms.
 */
class TextExtractionCoroutine(
    val activity: ReadiumReaderActivity,
    val evaluator: ReaderNavigator,
    val location: String,
    val mode: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? = when (mode) {
    0 -> {
        // A null page text becomes an empty string, so this branch never returns null. The bounded
        // branch applies the same mapping inside.
        activity.resolvePageText(evaluator, location) ?: ""
    }
    else -> {
        withTimeoutOrNull(1500L) {
            activity.resolvePageText(evaluator, location) ?: ""
        }
    }
}}
