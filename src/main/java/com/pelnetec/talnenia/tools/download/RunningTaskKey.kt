package com.pelnetec.talnenia.tools.download

/** One file that the download service runs or queues, with the account it runs for. */
data class RunningTaskKey(val accountId: String, val fileId: String)
