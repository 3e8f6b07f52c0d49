/*
 * Owns the resources of one open book: the text mapper, a budgeted resource cache and theme
 * settings. The publication sits in a ReleasableHandle. The handle's first action cancels whatever
 * job the session holds at that time, and its second closes the held value as AutoCloseable. When
 * a listener is given, construction attaches the session to DrmResourceRegistry. Diagnostic
 * reasons are passed to a ReasonLatch. Closing releases the handle and then untracks the session.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.drm.BookLease
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.drm.DiagnosticReporter
import com.pelnetec.talnenia.drm.DrmResourceRegistry
import com.pelnetec.talnenia.drm.ReasonLatch
import com.pelnetec.talnenia.drm.ReleasableHandle
import app.reader5.ReaderStore
import app.reader5.ReaderViewMode
import app.constants.ThemePalette

/**
 * Resources for one reader session.
 *
 * Reports the current reason through its [ReasonLatch]; closing releases the publication handle and
 * removes the session from [DrmResourceRegistry].
 */
internal class ReadiumBookSession(
    initialPublication: AutoCloseable?,
    internal val book: LegacyTextOffsetMapper,
    internal val bookResources: BudgetedCache,
    /** Registered with [DrmResourceRegistry] together with this session when present. */
    private val listener: ReaderStore?,
    job: kotlinx.coroutines.Job? = null,
    private val fallbackState: BookLease? = null,
    private val fileId: String? = null,
) : AutoCloseable, DiagnosticReporter {
    private val _licenseState = ReasonLatch()

    /**
     * Each new session starts in paged mode with the default palette.
     */
    internal val settings = ThemeHolder().apply {
        viewMode = ReaderViewMode.PAGED
        palette = ThemePalette.DEFAULT
    }

    /**
     * The cancel action reads this.job when it runs, so a job assigned after construction is the
     * one that is cancelled.
     */
    private val closeable = ReleasableHandle(
        { this.job?.cancel() },
        { (it as AutoCloseable).close() },
    )

    /**
     * Volatile, so a job set on one thread is seen by the handle's cancel action on another.
     */
    @Volatile
    var job: kotlinx.coroutines.Job? = job

    init {
        if (initialPublication != null) {
            closeable.swap(initialPublication)
        }
        listener?.let { DrmResourceRegistry.attach(this, it) }
    }

    override fun report(reason: DiagnosticReason) = _licenseState.report(reason)

    override fun currentReason(): DiagnosticReason? = _licenseState.currentReason()

    override fun close() {
        try {
            closeable.close()
        } finally {
            // Untracking runs in finally, so the session leaves the registry even if releasing the
            // handle throws.
            DrmResourceRegistry.untrack(this)
        }
    }
}
