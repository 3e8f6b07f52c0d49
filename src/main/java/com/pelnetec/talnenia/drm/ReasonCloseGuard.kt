/*
 * Keeps the first reported reason and passes it to onClose exactly once on close, or UNSPECIFIED
 * if no reason was reported.
 */
package com.pelnetec.talnenia.drm

import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import java.util.concurrent.atomic.AtomicBoolean

internal class ReasonCloseGuard(private val onClose: ReaderCallback2) :
    AutoCloseable,
    DiagnosticReporter {
    private val reasonLatch = ReasonLatch()
    private val closed = AtomicBoolean()

    /**
     * Reports that arrive after close are still stored but never reach onClose.
     */
    override fun report(reason: DiagnosticReason) { reasonLatch.report(reason) }

    override fun close() {
        // compareAndSet ensures that repeated or concurrent close calls run onClose only once.
        if (closed.compareAndSet(false, true)) {
            onClose(reasonLatch.currentReason() ?: DiagnosticReason.UNSPECIFIED)
        }
    }

    override fun currentReason(): DiagnosticReason? = reasonLatch.currentReason()
}
