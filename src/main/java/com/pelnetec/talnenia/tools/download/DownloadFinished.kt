/*
 * Carries a finished running entry and its final task state as a callback.
 */
package com.pelnetec.talnenia.tools.download

data class DownloadFinished(
    val running: ReadyEntry,
    val result: TaskState2
) : DownloadCallback {
    override fun toString(): String = "Finished(running=$running, result=$result)"
}
