/*
 * Runs one refresh for the reader activity. Kind 0 hands straight to performRefresh. Any other
 * kind loads a summary on the IO dispatcher, then logs whether the result was not_loaded, stale or
 * applied. Only a summary that was loaded and is not stale gets applied and triggers a decoration
 * refresh.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScrollRefreshCoroutine(
    private val kind: Int,
    private val timestampMs: Long,
    private val activity: ReadiumReaderActivity,
) {

    suspend fun refresh() {
        if (kind == 0) {
            this.activity.performRefresh("async", this.timestampMs)
            return
        }

        val summary = withContext(
            Dispatchers.IO,
            ReaderCoroutine2(this.activity, 7),
        )
        val currentMs = this.activity.latestRefreshMs
        // a newer refresh was requested after this one started
        val isStale = this.timestampMs < currentMs
        val state = when {
            summary == null -> "not_loaded"
            isStale -> "stale"
            else -> "applied"
        }
        this.activity.logRefreshResult("scroll_refresh", state, summary, this.timestampMs)
        if (summary == null || isStale) return
        ReadiumReaderActivity.applyRefreshResult(this.activity, summary)
        // The first flag is true only when the summary holds more than ten note ids, for example
        // 11 ids.
        ReadiumReaderActivity.refreshDecorations(this.activity, summary.noteIds.size > 10, false)
    }

}
