package com.pelnetec.talnenia.tools.download

/** A recorded choice for a batch of files of one account. */
data class DecisionRecord(
    val account: String,
    val fileIds: List<String>,
    val choice: MeteredWaitPolicy,
)
