/*
 * Lock-free holder in which the first writer wins and later reports are ignored.
 */
package com.pelnetec.talnenia.drm

import java.util.concurrent.atomic.AtomicReference

/** 只保留第一个报告的原因。 */
internal class ReasonLatch : DiagnosticReporter {
    private val reason = AtomicReference<DiagnosticReason?>()

    override fun report(reason: DiagnosticReason) {
        // The loop ends on its first pass: either the CAS from null succeeds, or a reason is
        // already set, and the value is never reset to null.
        while (true) {
            if (this.reason.compareAndSet(null, reason)) return
            if (this.reason.get() != null) return
        }
    }

    override fun currentReason(): DiagnosticReason? = reason.get()
}
