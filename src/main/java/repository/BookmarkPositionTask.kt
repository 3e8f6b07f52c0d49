package repository

import account.store.DataStatusTask
import account.store.UserDbHelper
import app.constants.DataStatus
import app.library.Bookmark
import app.userdata.CursorRowMapper
import app.userdata.PageNoteQuery
import com.pelnetec.talnenia.entity.BookmarkEntity
import transactions.TransactionHelper

/**
 * The live bookmark of [resourceId] on page [pagePath] whose first word lies in
 * [startOffset]..[endOffset]: [mode] 0 finds it (the [BookmarkEntity], or null when there is none),
 * 1 marks it deleted and due for upload (false when there is none). Run by the user's repository
 * with the signed-in user's database.
 */
class BookmarkPositionTask(
    val startOffset: Int,
    val endOffset: Int,
    val mode: Int,
    val resourceId: String,
    val pagePath: String,
) : (UserDbHelper?) -> Any? {

    override fun invoke(db: UserDbHelper?): Any? {
        val database = db ?: return if (mode == 0) null else false
        // UserData.sq:getPageBookmarkData (PageNoteQuery, Char overload).
        val row = PageNoteQuery(
            database.dao, resourceId, pagePath.substringBefore('#'), startOffset, endOffset,
            DataStatus.NORMAL.value, CursorRowMapper(::Bookmark, 11), '\u0000',
        ).executeAsOneOrNull() as Bookmark?
        return when (mode) {
            0 -> row?.let(::BookmarkEntity)
            else -> {
                val dataId = row?.dataId ?: return false
                TransactionHelper.inTransaction(database.dao, DataStatusTask(database, DataStatus.DELETED.value, dataId, 1))
                true
            }
        }
    }
}
