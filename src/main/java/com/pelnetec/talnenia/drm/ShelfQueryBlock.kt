/*
 * Plain value for one download row. Its toString prints the name ProtectedDownloadRecord, not the
 * class name.
 */
package com.pelnetec.talnenia.drm

/** 一条受保护下载文件的记录。 */
data class ShelfQueryBlock(
    val accountScope: String,
    val fileId: String,
    val oldDirectory: String,
    val actualFileName: String,
    val databasePath: String,
    val actualFileSize: Long,
    val downloadStatus: String,
) {
    /**
     * Replaces the data class toString only to change the printed name; the fields and their order
     * match the default.
     */
    override fun toString(): String =
        "ProtectedDownloadRecord(accountScope=$accountScope, fileId=$fileId, oldDirectory=$oldDirectory, " +
            "actualFileName=$actualFileName, databasePath=$databasePath, actualFileSize=$actualFileSize, " +
            "downloadStatus=$downloadStatus)"
}
