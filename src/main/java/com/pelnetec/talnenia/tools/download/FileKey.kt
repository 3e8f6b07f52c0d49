package com.pelnetec.talnenia.tools.download

/** Identifies a file task by account and file id. */
data class FileKey(val account: String, val fileId: String)
