/*
 * Callback message asking to pause or cancel one file of a session, answered through the Boolean
 * reply.
 */
package com.pelnetec.talnenia.tools.download

import kotlinx.coroutines.CompletableDeferred

/** Pause/cancel request. */
data class StopRequest(
    val session: DownloadSession3,
    val fileId: String,
    val reply: CompletableDeferred<Boolean>,
) : DownloadCallback {
    override fun toString(): String = "Stop(session=$session, fileId=$fileId, reply=$reply)"
}
