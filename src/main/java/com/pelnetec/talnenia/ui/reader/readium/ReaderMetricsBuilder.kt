/*
 * Fills a diagnostics map for one reader display. The outcome, metrics source and failure stage go
 * in as diagnostic tokens, and the result's diagnostics supply the scan and readiness flags and
 * the chapter counts. The elapsed time is measured from displayStartedAt.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.ui.reader.readium.ErrorEvents as ReadiumDiagnostics

import android.os.SystemClock

class ReaderMetricsBuilder(
    val readerFixed: Result,
    val launchRequestId: String,
    val leaning: Boolean,
    val displayStartedAt: Long,
) : Function1<Any?, Any?> {
    /**
     * The argument must be a MutableMap, and entries with the same keys are overwritten. The
     * outcome is applied when leaning is true and stale otherwise. The elapsed time uses uptime,
     * so displayStartedAt must come from the same clock.
     */
    public override fun invoke(param: Any?): Any? {
        val diagnostics = readerFixed.diagnostics
        (param as MutableMap<String, Any?>).putAll(mapOf(
            "e_outcome" to ReadiumDiagnostics.toDiagnosticToken(if (leaning) "applied" else "stale"),
            "e_metrics_source" to ReadiumDiagnostics.toDiagnosticToken(launchRequestId),
            "e_failure" to ReadiumDiagnostics.toDiagnosticToken(diagnostics.failureStage.name.lowercase()),
            "b_full_spine" to diagnostics.scannedFullSpine,
            "b_char_counts_ready" to diagnostics.charCountsReady,
            "b_page_counts_ready" to diagnostics.pageCountsReady,
            "b_char_sentinel_saved" to diagnostics.savedCharCountsSentinel,
            "n_spine_chapters" to diagnostics.spineChapterCount,
            "n_scan_chapters" to diagnostics.scanChapterCount,
            "n_first_failed_index" to diagnostics.firstFailedChapterIndex,
            "n_elapsed_ms" to (SystemClock.uptimeMillis() - displayStartedAt),
        ))
        return Unit
    }

}
