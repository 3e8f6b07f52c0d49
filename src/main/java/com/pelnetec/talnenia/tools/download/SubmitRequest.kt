package com.pelnetec.talnenia.tools.download

import kotlinx.coroutines.CompletableDeferred

/** Submits a batch of file ids for one session. */
data class SubmitRequest(
    val session: DownloadSession3,
    val ids: List<String>,
    val origin: DownloadMode,
    val reply: CompletableDeferred<Boolean>,
    val ready: ReadyState?,
) : DownloadCallback {
    /**
     * Overrides the generated toString to print the Submit label.
     */
    override fun toString(): String =
        "Submit(session=$session, ids=$ids, origin=$origin, reply=$reply, ready=$ready)"
}
