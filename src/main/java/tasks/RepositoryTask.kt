package tasks

import account.store.UserDbHelper
import app.constants.ContentType
import app.constants.UploadStatus
import app.entity.SyncData
import com.pelnetec.talnenia.entity.BookmarkEntity
import transactions.TransactionHelper

/**
 * A write the user's repository runs with the signed-in user's database, chosen by [kind]: 19 adds
 * the bookmark [entity] (a new dataId when it has none) and records it for upload.
 */
class RepositoryTask(val kind: Int, val entity: Any?, val repository: Any?) : (UserDbHelper?) -> Any? {

    override fun invoke(db: UserDbHelper?): Any? {
        val database = db ?: throw IllegalStateException("no signed-in user")
        return when (kind) {
            19 -> {
                val bookmark = entity as BookmarkEntity
                val dataId = bookmark.dataId?.takeIf { it.isNotEmpty() } ?: java.util.UUID.randomUUID().toString()
                bookmark.dataId = dataId
                val now = System.currentTimeMillis()
                TransactionHelper.inTransaction(database.dao) {
                    database.dao.insertBookmark(
                        dataId, bookmark.resourceId, bookmark.tocTitle, bookmark.summary, bookmark.filePosition,
                        bookmark.pagePath, bookmark.firstWordOffset, bookmark.dataStatus.value, now, now,
                    )
                    // A new bookmark needs a SyncData record; otherwise no upload status exists for it.
                    database.saveSyncData(SyncData(dataId, ContentType.Bookmark.value), UploadStatus.UNDONE.value)
                }
                true
            }
            else -> throw IllegalArgumentException("RepositoryTask kind $kind")
        }
    }
}
