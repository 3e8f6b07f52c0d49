package com.pelnetec.talnenia.tools.download

import app.analytics.ConnectionChangeReason
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** Engine-side state of one file task. */
class ActiveDownload(
    val key: FileKey,
    val session: DownloadSession3,
) {
    /** The job currently running for this task, if any. */
    var job: tw.x1_2? = null
    var ready: ReadyState? = null
    var paused = false
    var cancelled = false
    var stopped = false
    /**
     * Unlike the plain flags above, these are atomic, so updates from several threads stay
     * consistent.
     */
    val started = AtomicBoolean(false)
    val failed = AtomicBoolean(false)
    var failure: ConnectionChangeReason? = null
    var degraded: ConnectionChangeReason? = null
    val resultRef = AtomicReference<Any?>(null)
}
