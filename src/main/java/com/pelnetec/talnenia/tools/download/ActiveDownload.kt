package com.pelnetec.talnenia.tools.download

import app.analytics.ConnectionChangeReason
import app.tts4.DownloadCloseable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

/** Engine-side state of one file task. */
class ActiveDownload(
    val key: FileKey,
    val session: DownloadSession3,
) {
    /** The job currently running for this task, if any. */
    var job: Job? = null
    var ready: ReadyState? = null
    var paused = false
    var failed = false
    var finished = false
    /**
     * Unlike the plain flags above, these are atomic, so updates from several threads stay
     * consistent.
     */
    val started = AtomicBoolean(false)
    val cancelled = AtomicBoolean(false)
    var firstWaiter: ConnectionChangeReason? = null
    var secondWaiter: ConnectionChangeReason? = null
    val result = AtomicReference<DownloadCloseable?>(null)
}
