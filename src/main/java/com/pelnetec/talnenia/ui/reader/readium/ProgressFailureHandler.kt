/*
 * Records a diagnostic event for a reading-progress write-back. The handler is built with
 * caseIndex 0 and called with the write result. When the logger is enabled and the session is a
 * trial, it hands captureWithContext a second copy with caseIndex 1. That copy carries the error
 * in the activity slot and fills the event's field map. The remaining fields are read-only
 * snapshots of the reader position, shared unchanged by both copies.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.diagnostics2.LoggerHolder
import app.reader5.ReaderViewportSnapshot
import app.shelf.entity.BookMeta

/**
 * One class serves as both the outer result callback and the inner field builder: caseIndex picks
 * the role, and activity holds the host activity in the first role and the Throwable in the
 * second.
 */
private class ProgressFailureHandler(
    private val caseIndex: Int,
    private val trialEnabled: Boolean,
    private val activity: Any?,
    private val scrollMode: Boolean,
    private val chapterIndex: Int,
    private val boundaryIndex: Int,
    private val readableChars: Int,
    private val pageIndex: Int,
    private val pageCount: Int,
    private val previousHref: String?,
    private val currentHref: String?,
    private val scrollSnapshot: ReaderViewportSnapshot?,
    private val forwardEndMark: Boolean,
    private val trialEnd: Boolean,
    private val progress: BookMeta,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        if (caseIndex == 0) {
            // A null error means the write succeeded, and it is still logged, with outcome saved.
            val error = p1 as Throwable?
            val logger = LoggerHolder.instance
            if (logger.delegate.enabled) {
                // Nothing is logged for non-trial sessions, even when the logger is enabled.
                if (trialEnabled) {
                    // In case 0 the activity slot must hold a ReadiumReaderActivity, or this cast
                    // throws.
                    val host = activity as ReadiumReaderActivity
                    // The copy passed here is what fills the fields, so every snapshot value is
                    // forwarded unchanged and only caseIndex and the activity slot differ.
                    logger.captureWithContext(
                        "reader.progress.write_back",
                        host.eventContext(host.eventSource, "progress_write_back"),
                        ProgressFailureHandler(
                            caseIndex = 1,
                            trialEnabled = trialEnabled,
                            activity = error,
                            scrollMode = scrollMode,
                            chapterIndex = chapterIndex,
                            boundaryIndex = boundaryIndex,
                            readableChars = readableChars,
                            pageIndex = pageIndex,
                            pageCount = pageCount,
                            previousHref = previousHref,
                            currentHref = currentHref,
                            scrollSnapshot = scrollSnapshot,
                            forwardEndMark = forwardEndMark,
                            trialEnd = trialEnd,
                            progress = progress,
                        ),
                    )
                }
            }
        } else {
            // Here the activity slot holds the error captured in case 0.
            val error = activity as Throwable?
            val map = p1 as MutableMap<String, Any?>
            // Keys already in the map with these names are overwritten. Both href flags compare
            // nullable strings, so two nulls count as equal; with no scroll snapshot,
            // b_scroll_snapshot is true only when currentHref is null.
            map.putAll(
                mutableMapOf(
                    Pair (
                        first = "e_write_mode",
                        second = ErrorEvents.toDiagnosticToken(if (scrollMode) "scroll" else "paged"),
                    ),
                    Pair (
                        first = "e_outcome",
                        second = ErrorEvents.toDiagnosticToken(if (error == null) "saved" else "save_failed"),
                    ),
                    Pair (
                        first = "b_trial",
                        second = trialEnabled,
                    ),
                    Pair (
                        first = "b_trial_end",
                        second = trialEnd,
                    ),
                    Pair (
                        first = "n_chapter_index",
                        second = chapterIndex,
                    ),
                    Pair (
                        first = "n_boundary_index",
                        second = boundaryIndex,
                    ),
                    Pair (
                        first = "n_readable_chars",
                        second = readableChars,
                    ),
                    Pair (
                        first = "n_page_index",
                        second = pageIndex,
                    ),
                    Pair (
                        first = "n_page_count",
                        second = pageCount,
                    ),
                    Pair (
                        first = "b_pagination_same_href",
                        second = previousHref == currentHref,
                    ),
                    Pair (
                        first = "b_scroll_snapshot",
                        second = scrollSnapshot?.primaryHref == currentHref,
                    ),
                    Pair (
                        first = "b_forward_end_mark",
                        second = forwardEndMark,
                    ),
                    Pair (
                        first = "n_viewport_end_x1000",
                        second = scrollSnapshot?.viewportEndProgression.scaledThousandths(),
                    ),
                    Pair (
                        first = "n_viewport_span_x1000",
                        second = scrollSnapshot?.viewportProgressionSpan.scaledThousandths(),
                    ),
                    Pair (
                        first = "n_progress",
                        second = progress.progress,
                    ),
                ),
            )
            if (error != null) {
                // Only the exception's simple class name is logged, not its message or stack
                // trace.
                map["e_error"] =
                    ErrorEvents.toDiagnosticToken(error::class.java.simpleName)
            }
        }
    }

    /**
     * Encodes a progression fraction as an integer in thousandths, truncating toward zero: 0.4567
     * gives 456. Null, NaN and infinite values give -1.
     */
    private fun Double?.scaledThousandths(): Int {
        val raw = this ?: return -1
        return if (raw.isFinite()) (raw * 1000).toInt() else -1
    }
}
