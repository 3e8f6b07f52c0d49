/*
 * Holds the account, group ID and file requests for one download.
 */
package com.pelnetec.talnenia.tools.download

data class Prompt (
    val account: String,
    val groupId: String,
    val files: List<FileRequest>
)
