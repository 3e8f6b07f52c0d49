/*
 * Identifies a download by account and file id, comparing both.
 */
package com.pelnetec.talnenia.tools.download

data class DownloadKey(val account: String, val fileId: String) {
    override fun toString(): String = "Key(account=$account, fileId=$fileId)"
}
