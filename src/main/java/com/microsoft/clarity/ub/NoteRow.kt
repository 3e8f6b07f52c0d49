package com.microsoft.clarity.ub

/**
 * Row of the user database's Note table (app/userdata/ReaderDatabaseMigration.java), its columns
 * in table order. NoteEntity names it as a source type; the note queries themselves map their
 * rows straight into NoteEntity.
 */
data class NoteRow(
    val dataId: String,
    val resourceId: String,
    val highlightColorType: String?,
    val summary: String?,
    val filePosition: Int,
    val pagePath: String,
    val wordStartOffset: Int,
    val wordEndOffset: Int,
    val markStyle: Int,
    val noteTitle: String?,
    val noteText: String?,
    val tocTitle: String?,
    val dataStatus: Int,
    val versionCode: Int,
    val createTime: Long,
    val lastUpdateTime: Long
)
