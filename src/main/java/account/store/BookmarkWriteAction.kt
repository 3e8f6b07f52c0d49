/*
 * Writes one bookmark row to a user database as a function run with a TransactionScope, either
 * updating the row found by dataId or inserting a new one. Both constructors take the same three
 * arguments, and only their order selects the path. Each path stamps the current time and leaves
 * the bookmark marked UNDONE so it is queued for upload.
 */
package account.store

import app.constants.ContentType
import app.constants.UploadStatus
import app.entity.BookEntity
import app.entity.SyncData
import app.userdata.BookmarkUpdateBinder
import app.userdata.TableListSupplier
import query.TransactionScope
import kotlin.jvm.functions.Function1

class BookmarkWriteAction private constructor(
    val variant: Int,
    val database: UserDbHelper,
    val dataId: String,
    val entity: BookEntity,
) : Function1<TransactionScope, Unit> {
    /**
     * Putting entity before dataId gives variant 0, the update. Swapping the two arguments quietly
     * switches to the insert.
     */
    constructor(database: UserDbHelper, entity: BookEntity, dataId: String) : this(0, database, dataId, entity)
    constructor(database: UserDbHelper, dataId: String, entity: BookEntity) : this(1, database, dataId, entity)

    override fun invoke(transaction: TransactionScope) {
        when (variant) {
            // Updates an existing bookmark and marks it for upload.
            0 -> {
                val now = System.currentTimeMillis()
                val dao = database.dao
                dao.driver.execute(
                    -1239864325,
                    "UPDATE Bookmark\nSET resourceId=?, tocTitle=?, summary=?, filePosition=?, pagePath=?, firstWordOffset=?, dataStatus=?, versionCode=?, lastUpdateTime=?\nWHERE dataId=?",
                    BookmarkUpdateBinder(
                        entity.bookTitle, entity.bookAuthor, entity.bookCover, entity.flags, entity.bookPath,
                        entity.sortOrder, entity.status.value, now, dataId
                    )
                )
                // Observers of the bookmark query are told after the row changes, so they reread
                // it.
                dao.notifyQueries(-1239864325, TableListSupplier(dao, 26))
                database.saveDataIdStatus(UploadStatus.UNDONE.value, dataId)
            }

            // Inserts a new bookmark and records it as pending sync data.
            else -> {
                val now = System.currentTimeMillis()
                // The same now is passed to both time parameters, so a new row starts with equal
                // timestamps.
                database.dao.insertBookmark(
                    dataId, entity.bookTitle, entity.bookAuthor, entity.bookCover, entity.flags, entity.bookPath,
                    entity.sortOrder, entity.status.value, now, now
                )
                database.saveSyncData(SyncData(dataId, ContentType.Bookmark.value), UploadStatus.UNDONE.value)
            }
        }
    }
}
