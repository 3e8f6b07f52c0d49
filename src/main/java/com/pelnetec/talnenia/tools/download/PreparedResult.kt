/*
 * Callback message pairing an active download with the outcome of its preparation.
 */
package com.pelnetec.talnenia.tools.download

/** Result of preparing one [entry]. */
data class PreparedResult(val entry: ActiveDownload, val result: Result<DownloadOutcome>) : DownloadCallback {
    override fun toString(): String = "Prepared(entry=$entry, result=$result)"
}
