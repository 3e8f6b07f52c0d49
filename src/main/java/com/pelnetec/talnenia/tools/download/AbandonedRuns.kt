/*
 * Holds a list of ready entries as a download callback, printed as "Abandoned".
 */
package com.pelnetec.talnenia.tools.download

/** 被放弃的运行记录。 */
data class AbandonedRuns(val runs: List<ReadyEntry>) : DownloadCallback {
    override fun toString(): String = "Abandoned(runs=$runs)"
}
