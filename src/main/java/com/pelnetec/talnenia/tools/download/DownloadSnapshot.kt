package com.pelnetec.talnenia.tools.download

/** Snapshot of the engine's requests, decisions, stopped files and choices. */
data class DownloadSnapshot(
    val requests: Map<FileKey, Request>,
    val decisions: List<DecisionRecord>,
    val stopped: Set<FileKey>,
    val choices: Map<FileKey, MeteredWaitPolicy>,
) {
    /**
     * Overrides the generated toString; the label printed is Data, not the class name.
     */
    override fun toString(): String =
        "Data(requests=$requests, decisions=$decisions, stopped=$stopped, choices=$choices)"
}
