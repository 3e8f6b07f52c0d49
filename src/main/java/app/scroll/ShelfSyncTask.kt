/*
 * Pulls shelf changes from the server page by page into the user's local database. Kind 16 needs a
 * UserScope in the coroutine context and a signed-in account. Each round reads the book and
 * archive cursors and fetches one page after them. Holding SessionGuard.lock, it writes that page
 * in one transaction, which also saves the archive cursor, while the book cursor stays in memory
 * between rounds. It returns a SyncConfig of type ShelfBook with the number of books and archives
 * applied.
 */
package app.scroll

import app.constants.UploadStatus
import app.constants.ValidityStatus
import app.entity.SyncConfig
import app.image.SdkConfig
import app.shelf.entity.ShelfResourceStateEntity
import app.sync3.ShelfSyncClient
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import com.pelnetec.talnenia.entity.SyncType
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope

/**
 * Shelf sync steps of [ShelfSyncClient]; kind 16 is the shelf-list pull (SYNC_SHELF_LIST).
 *
 * Kind 16 asks /v1/sync/shelf/list for the changes after the local cursors (the highest
 * ShelfItem.syncKey, and the archive cursor kept in NewestCloudSyncKey under "shelfArchive") and
 * stores them under the session lock: each book as its ShelfItem row (marked uploaded) and its
 * ShelfResourceState, each archive as its ShelfArchive row. A book whose local row still waits
 * for upload keeps the local row. It repeats while pages come back, at most connectTimeout times.
 */
class ShelfSyncTask(
    private val client: ShelfSyncClient,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Dispatch is by kind alone: any kind but 16 throws IllegalArgumentException, and kind 16
     * throws IllegalStateException when the coroutine context holds no UserScope.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        16 -> pullShelfList(scope.coroutineContext[UserScope] ?: throw IllegalStateException("No user scope for shelf sync"))
        else -> throw IllegalArgumentException("ShelfSyncTask kind $kind")
    }

    private suspend fun pullShelfList(scope: UserScope): SyncConfig {
        val db = scope.loadCached(client.userDbFactory) ?: throw IllegalStateException("Registered user database unavailable")
        // Checked before any query or network call, so a signed-out account stops the pull with
        // nothing read or written.
        client.account.requireLoginOrThrow()
        val driver = db.dao.driver
        var applied = 0
        var itemCursor = 0L
        // At least one round runs: a connectTimeout of 0 or below still pulls one page, and 3
        // allows up to three.
        repeat(maxOf(client.connectTimeout, 1)) {
            // Books skipped for a pending upload are not written, so the table maximum can lag
            // behind the page, and itemCursor keeps the next request past it. For example, with a
            // table maximum of 10 and a page ending at a skipped book with syncKey 40, the next
            // round asks after 40.
            val itemKey = maxOf(itemCursor, driver.executeQuery(null, "SELECT IFNULL(MAX(syncKey), 0) FROM ShelfItem", 0, null)
                .use { if (it.next()) it.getLong(0) ?: 0L else 0L })
            // Reread each round because the previous round's transaction may have raised it; a
            // missing row gives 0.
            val archiveKey = driver.executeQuery(null, "SELECT lastSyncKey FROM NewestCloudSyncKey WHERE dataType = ?", 1) {
                bindString(1, ARCHIVE_KEY)
            }.use { if (it.next()) it.getLong(0) ?: 0L else 0L }
            val session = client.versionCounter
            val page = TalneNiaApi(session.b as SdkConfig, session.c as HttpClient).syncShelfList(itemKey, archiveKey)
            val books = page?.bookList.orEmpty()
            val archives = page?.archiveList.orEmpty()
            // An empty page ends the pull and returns the count applied so far.
            if (books.isEmpty() && archives.isEmpty()) return SyncConfig(SyncType.ShelfBook, applied)
            val lock = SessionGuard.lock
            lock.lock()
            try {
                // Runs under the lock and before any write; if it throws, finally releases the
                // lock and nothing from this page is stored.
                scope.ensureCurrent()
                db.dao.transaction(false) {
                    for (book in books) {
                        if (book.resourceId.isBlank()) continue
                        // A missing local row gives false, so new books are inserted; only a row
                        // still marked UNDONE wins over the server copy.
                        val localPending = driver.executeQuery(null, "SELECT uploadStatus FROM ShelfItem WHERE resourceId = ?", 1) {
                            bindString(1, book.resourceId)
                        }.use { it.next() && it.getLong(0) == UploadStatus.UNDONE.value.toLong() }
                        if (localPending) continue
                        // A book outside any folder (no archive id) and an invalid book keep their own itemId as archive id.
                        val archiveId = if (book.clientArchiveId.isEmpty() || book.status == ValidityStatus.Invalid.value) book.itemId else book.clientArchiveId
                        // REPLACE overwrites a row that conflicts on a ShelfItem unique key, so a
                        // known book is rewritten rather than duplicated.
                        driver.execute(
                            null,
                            "REPLACE INTO ShelfItem(resourceId, itemId, resourceName, resourceTypeId, clientArchiveId, cover, status, syncKey, lastVisitTime, createTime, lastUpdateTime, uploadStatus)\nVALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            12,
                        ) {
                            bindString(1, book.resourceId)
                            bindString(2, book.itemId)
                            bindString(3, book.resourceName)
                            bindString(4, book.resourceTypeId)
                            bindString(5, archiveId)
                            bindString(6, book.cover)
                            bindLong(7, book.status.toLong())
                            bindLong(8, book.syncKey)
                            bindLong(9, book.lastVisitTime)
                            bindLong(10, book.createTime)
                            bindLong(11, book.lastUpdateTime)
                            bindLong(12, UploadStatus.SUCCESS.value.toLong())
                        }
                        db.saveShelfResourceState(
                            ShelfResourceStateEntity(
                                resourceId = book.resourceId,
                                ownershipType = book.ownershipType,
                                trialPercent = book.trialPercent,
                                trialAvailable = book.trialAvailable,
                                trialUnavailableReason = book.trialUnavailableReason,
                                allowTts = book.allowTts,
                                allowTranslation = book.allowTranslation,
                                status = book.status,
                            )
                        )
                        applied++
                    }
                    for (archive in archives) {
                        if (archive.clientArchiveId.isBlank()) continue
                        // A remoteArchiveId that is not an integer is stored as 0.
                        db.dao.insertShelfArchive(
                            archive.remoteArchiveId.toIntOrNull() ?: 0, archive.createTime, archive.lastUpdateTime,
                            archive.clientArchiveId, archive.archiveName, archive.archiveCover, archive.status.toString(),
                        )
                    }
                    // The archive cursor only moves forward and is saved in the same transaction,
                    // so a failed page leaves it unchanged.
                    archives.maxOfOrNull { it.syncKey }?.let { if (it > archiveKey) db.saveNewestSyncKey(it, ARCHIVE_KEY) }
                }
            } finally {
                lock.unlock()
            }
            applied += archives.size
            // Kept in memory only; a new pull starts again from the table maximum.
            books.maxOfOrNull { it.syncKey }?.let { if (it > itemCursor) itemCursor = it }
        }
        return SyncConfig(SyncType.ShelfBook, applied)
    }

    private companion object {
        const val ARCHIVE_KEY = "shelfArchive"
    }
}
