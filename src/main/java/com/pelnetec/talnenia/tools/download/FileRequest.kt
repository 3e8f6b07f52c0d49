/*
 * Immutable value pairing a file id with a nullable remainingBytes count.
 */
package com.pelnetec.talnenia.tools.download

data class FileRequest(
    val fileId: String,
    val remainingBytes: Long?,
)
