package app.userdata

import db.SqlStatement

/**
 * Binds a Note row for REPLACE INTO Note(dataId, resourceId, highlightColorType, summary,
 * filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle, noteTitle, noteText, tocTitle,
 * dataStatus, versionCode, createTime, lastUpdateTime). The time of the last change,
 * [lastUpdateTime], is also the note's version code.
 */
class NoteInsertBinder(
    private val dataId: String,
    private val resourceId: String,
    private val highlightColorType: String?,
    private val summary: String?,
    private val filePosition: Int,
    private val pagePath: String,
    private val wordStartOffset: Int,
    private val wordEndOffset: Int,
    private val markStyle: Int,
    private val noteTitle: String?,
    private val noteText: String?,
    private val tocTitle: String?,
    private val dataStatus: Int,
    private val createTime: Long,
    private val lastUpdateTime: Long
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, dataId)
        statement.bindString(2, resourceId)
        statement.bindString(3, highlightColorType)
        statement.bindString(4, summary)
        statement.bindLong(5, filePosition.toLong())
        statement.bindString(6, pagePath)
        statement.bindLong(7, wordStartOffset.toLong())
        statement.bindLong(8, wordEndOffset.toLong())
        statement.bindLong(9, markStyle.toLong())
        statement.bindString(10, noteTitle)
        statement.bindString(11, noteText)
        statement.bindString(12, tocTitle)
        statement.bindLong(13, dataStatus.toLong())
        statement.bindLong(14, lastUpdateTime)
        statement.bindLong(15, createTime)
        statement.bindLong(16, lastUpdateTime)
    }
}
