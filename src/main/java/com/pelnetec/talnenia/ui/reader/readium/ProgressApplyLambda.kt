package com.pelnetec.talnenia.ui.reader.readium

import account.store.UserDbHelper
import app.constants.ContentType
import app.constants.UploadStatus
import app.sync3.ShelfSyncClient
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity
import com.pelnetec.talnenia.entity.shelf.SyncProgressEntity
import com.squareup.sqldelight.TransactionWithoutReturn

/**
 * Writes one pulled page of read progress inside the caller's transaction and stores the page's
 * highest sync key as the progress cursor. A resource whose local progress is not uploaded yet
 * (in [localKeys], the snapshot taken before the fetch, or pending now) keeps its local row: the
 * local change is newer than anything the server had.
 */
class ProgressApplyLambda(
    private val dbHelper: UserDbHelper,
    private val pages: List<Pair<SyncProgressEntity, ReadProgressEntity>>,
    private val client: ShelfSyncClient,
    private val localKeys: Map<*, *>,
) : (TransactionWithoutReturn) -> Any? {

    override fun invoke(tx: TransactionWithoutReturn): Any? {
        var maxSync = 0L
        for ((page, progress) in pages) {
            if (page.syncKey > maxSync) maxSync = page.syncKey
            if (localKeys.containsKey(progress.resourceId) || isPending(progress.resourceId)) continue
            // Written as uploaded, with the page's sync key and the progress's own time.
            dbHelper.saveShelfEntity(progress, page.syncKey, UploadStatus.SUCCESS.value, null)
        }
        dbHelper.saveNewestSyncKey(maxSync, ContentType.BookProgress.getValue())
        return Unit
    }

    private fun isPending(resourceId: String): Boolean =
        dbHelper.dao.driver.executeQuery(
            null, "SELECT 1 FROM BookProgress WHERE resourceId = ? AND uploadStatus = ?", 2,
        ) {
            bindString(1, resourceId)
            bindLong(2, UploadStatus.UNDONE.value.toLong())
        }.use { it.next() }
}
