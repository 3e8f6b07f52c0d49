/*
 * Runs one sync step for a user scope and reports its outcome as a SyncConfig. Bookmarks and notes
 * are pulled page by page: each pass reads the stored sync key, requests a page with it and
 * applies the items inside a transaction held under SessionGuard.lock. The pass then saves the
 * page's highest sync key. Pages stop when one is null or shorter than readTimeout, or after
 * connectTimeout passes. The wallet kind compares the remote balance with the local one and writes
 * the remote value when they differ.
 */
package app.sync3

import android.support.v4.media.session.r
import app.constants.ContentType
import app.constants.DataStatus
import com.pelnetec.talnenia.entity.SyncType as BookContent
import com.pelnetec.talnenia.entity.BookmarkEntity as BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import app.entity.SyncConfig
import app.entity.SyncData
import app.image.SdkConfig
import app.logging.EventLogger
import app.network2.apiRequest
import app.network2.ResponseFetcher
import app.order.entity.WalletBalanceEntity
import app.state.CommonUtils
import app.userdata.RowMappingFunction
import app.userdata.UserDataQuery2
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import app.talnenia.functions.DispatchingFunction0
import io.ktor.http.decodeURLPart
import com.pelnetec.talnenia.ui.reader.readium.ReadiumSyncCoroutine
import com.pelnetec.talnenia.ui.reader.readium.SwitchTask
import account.store.ShelfTransaction
import account.store.SyncTransaction
import account.store.UserDbCache
import transactions.TransactionHelper.inTransaction as runTransaction
import app.request.RequestRunner
import app.api.ApiHolder

// kind 0: bookmarks, 1: notes, otherwise: wallet balance
class SyncTaskCoroutine(
    private val kind: Int,
    private val syncService: ShelfSyncClient
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {

    /** Runs the step for the user whose [UserScope] the calling coroutine carries. */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? =
        invoke(scope.coroutineContext[UserScope] ?: throw IllegalStateException("No user scope for sync step $kind"))

    /**
     * For kinds 0 and 1, the count is every item received across all pages, including items later
     * skipped for their version or for an empty non-deleted payload. For any other kind, the count
     * is 0 or 1.
     */
    suspend fun invoke(input: UserScope): SyncConfig {
        return when (kind) {
            0 -> {
                // Target may be null. Pages are then still fetched and counted, but lastKey stays
                // 0 and nothing is written or saved.
                val target = input.loadCached(syncService.baseUrl as UserDbCache)
                (syncService.source as SdkConfig).requireLoginOrThrow()
                var syncedCount = 0
                val component = syncService

                // Runs under the mutex named SYNC_BOOKMARK_DATA; if uploadBookmarks returns false,
                // no page is fetched and the result count is 0.
                component.withMutex(input, "SYNC_BOOKMARK_DATA") {
                    if (!syncService.uploadBookmarks(input, target)) return@withMutex

                    val bookmarkVal = ContentType.Bookmark.getValue()
                    // connectTimeout caps the number of passes; with 3, at most three pages are
                    // requested.
                    for (i in 0 until syncService.connectTimeout) {
                        val lastKey = if (target != null) {
                            // Read again on every pass, after the previous pass has saved its
                            // highest key for the same content value.
                            UserDataQuery2(target.dao, bookmarkVal, RowMappingFunction(7)).executeAsOneOrNull() as Long? ?: 0L
                        } else {
                            0L
                        }
                        val versionHolder = syncService.versionCounter as r
                        val sdk = versionHolder.b as SdkConfig
                        val list = RequestRunner.execute(sdk, ReadiumSyncCoroutine(null, versionHolder, lastKey, ContentType.Bookmark, 4),
                            ResponseFetcher(sdk)::fetchSessionTokens
                        ) as ArrayList<SyncData>?

                        if (!list.isNullOrEmpty()) {
                            syncedCount += list.size
                            // The lock covers both ensureCurrent and the transaction. It is
                            // released in finally, even when either of them throws.
                            val guard = SessionGuard.lock
                            guard.lock()

                            try {
                                input.ensureCurrent()
                                target?.dao?.let { dao ->
                                    runTransaction(dao) { db ->
                                        var maxSync = 0L
                                        for (item in list) {
                                            val data = item.syncData
                                            val syncKey = item.syncKey
                                            // maxSync starts at 0 and keeps the largest key in the
                                            // page; keys 12, 15 and 9 leave 15.
                                            if (syncKey > maxSync) maxSync = syncKey

                                            if (!data.isNullOrEmpty()) {
                                                // The payload is URL-decoded and then parsed as
                                                // JSON. A malformed payload throws out of the loop,
                                                // and the finally block still releases the lock.
                                                val decoded = data.decodeURLPart()
                                                val bList = ApiHolder.json.decodeFromString(BookEntity.serializer(), decoded)
                                                // Only entities with versionCode 1 or lower are
                                                // written; higher versions are skipped but were
                                                // already counted.
                                                if (bList.versionCode <= 1) {
                                                    target?.let {
                                                        val args = SyncTransaction(bList, item, it, 0)
                                                        runTransaction(it.dao, args)
                                                    }
                                                }
                                            } else {
                                                val stat = DataStatus.DELETED.value
                                                // An empty payload counts as a deletion only when
                                                // its status is DELETED, and a placeholder entity
                                                // carrying just the dataId drives the removal. Empty
                                                // payloads with any other status are ignored.
                                                if (stat == item.dataStatus) {
                                                    target?.let {
                                                        val dummy = BookEntity()
                                                        dummy.dataId = item.dataId
                                                        val args = SyncTransaction(dummy, item, it, 0)
                                                        runTransaction(it.dao, args)
                                                    }
                                                }
                                            }
                                        }
                                        // Saved even when every item in the page was skipped, so
                                        // the next pass moves past them.
                                        target?.saveNewestSyncKey(maxSync, ContentType.Bookmark.getValue())
                                    }
                                }
                            } finally {
                                guard.unlock()
                            }
                        }

                        // With readTimeout 50, a full page of 50 continues to another pass, and 49
                        // stops. An empty page also stops when readTimeout is positive.
                        if (list == null || list.size < syncService.readTimeout) return@withMutex
                    }
                }
                SyncConfig(BookContent.Bookmark, syncedCount)
            }
            1 -> {
                // Follows the same paging, locking and key-saving flow as bookmarks. Notes add
                // conflict-id handling, a verification call and a logged delete.
                val target = input.loadCached(syncService.baseUrl as UserDbCache)
                (syncService.source as SdkConfig).requireLoginOrThrow()
                var syncedCount = 0
                val component = syncService

                component.withMutex(input, "SYNC_NOTE_DATA") {
                    if (!syncService.uploadNotes(input, target)) return@withMutex

                    val noteVal = ContentType.Note.getValue()
                    for (i in 0 until syncService.connectTimeout) {
                        val lastKey = if (target != null) {
                            UserDataQuery2(target.dao, noteVal, RowMappingFunction(7)).executeAsOneOrNull() as Long? ?: 0L
                        } else {
                            0L
                        }
                        val versionHolder = syncService.versionCounter as r
                        val sdk = versionHolder.b as SdkConfig
                        val list = RequestRunner.execute(sdk, ReadiumSyncCoroutine(null, versionHolder, lastKey, ContentType.Note, 4),
                            ResponseFetcher(sdk)::fetchSessionTokens
                        ) as ArrayList<SyncData>?

                        if (!list.isNullOrEmpty()) {
                            syncedCount += list.size
                            val guard = SessionGuard.lock
                            guard.lock()

                            try {
                                input.ensureCurrent()
                                target?.dao?.let { dao ->
                                    runTransaction(dao) { db ->
                                        var maxSync = 0L
                                        for (item in list) {
                                            val data = item.syncData
                                            // The server id is captured before any conflict
                                            // substitution, so verifyDownloadedData checks the id
                                            // as received.
                                            val originalDataId = item.dataId
                                            if (item.syncKey > maxSync) maxSync = item.syncKey

                                            val conflictLocalId = item.conflictLocalId
                                            val conflictRemoteId = item.conflictRemoteId
                                            // When both conflict ids are present, item.dataId
                                            // becomes the remote id. The SyncTransaction, the
                                            // delete and the log line below all see the
                                            // substituted id.
                                            if (!conflictLocalId.isNullOrEmpty() && !conflictRemoteId.isNullOrEmpty()) {
                                                item.dataId = conflictRemoteId
                                            }

                                            if (!data.isNullOrEmpty()) {
                                                val decoded = data.decodeURLPart()
                                                val nList = ApiHolder.json.decodeFromString(NoteEntity.serializer(), decoded)
                                                // The server-side status on the item overrides
                                                // whatever status the decoded payload carried.
                                                nList.dataStatus = item.dataStatus

                                                if (nList.versionCode <= 1) {
                                                    // Verification runs only for entities that will be
                                                    // written, and before the write.
                                                    target?.verifyDownloadedData(ContentType.Note.getValue(), CommonUtils.wrapInList(originalDataId))

                                                    if (!conflictLocalId.isNullOrEmpty() && !conflictRemoteId.isNullOrEmpty()) {
                                                        nList.remoteId = conflictRemoteId
                                                    }

                                                    target?.let {
                                                        val args = SyncTransaction(it, nList, item, 1)
                                                        runTransaction(it.dao, args)
                                                    }
                                                }
                                            } else if (DataStatus.DELETED.value == item.dataStatus) {
                                                target?.verifyDownloadedData(ContentType.Note.getValue(), CommonUtils.wrapInList(originalDataId))
                                                target?.let {
                                                    val args = ShelfTransaction(it, item.dataId, 3)
                                                    runTransaction(it.dao, args)
                                                }

                                                EventLogger.log(2, "Delete Note DataID = " + item.dataId, "SyncBl")
                                            }
                                        }
                                        // Saved once per page, after all items, with the largest
                                        // key seen.
                                        target?.saveNewestSyncKey(maxSync, ContentType.Note.getValue())
                                    }
                                }
                            } finally {
                                guard.unlock()
                            }
                        }

                        // Uses the same page-size stopping rule as bookmarks.
                        if (list == null || list.size < syncService.readTimeout) return@withMutex
                    }
                }
                SyncConfig(BookContent.Note, syncedCount)
            }
            else -> {
                (syncService.source as SdkConfig).requireLoginOrThrow()
                var syncedCount = 0
                val versionHolder = syncService.versionCounter as r
                val sdk = versionHolder.b as SdkConfig
                sdk.requireLoginOrThrow()

                // A null remote balance skips the comparison and leaves the count at 0.
                val remoteBalance = RequestRunner.execute(sdk, { versionHolder.apiRequest(9) },
                    ResponseFetcher(sdk)::fetchCatalogTags
                ) as WalletBalanceEntity?

                if (remoteBalance != null) {
                    EventLogger.log(2, "The remote wallet balance is: $remoteBalance", "SyncBl")

                    // The local balance is read through input.runGuarded; a null result forces a
                    // write of the remote value.
                    val localBalance = input.runGuarded(
                        DispatchingFunction0(14, syncService, input)
                    ) as WalletBalanceEntity?

                    if (localBalance != null) {
                        EventLogger.log(2, "The local wallet balance is $localBalance", "SyncBl")
                    }

                    // Local 120 and remote 95 trigger a write and a count of 1; equal balances
                    // leave the count at 0.
                    if (localBalance == null || localBalance.walletBalance != remoteBalance.walletBalance) {
                        input.runGuarded(SwitchTask(syncService, input, remoteBalance, 28))
                        syncedCount = 1
                    }
                }
                // Reports 1 only when the remote balance was written.
                SyncConfig(BookContent.WalletBalance, syncedCount)
            }
        }
    }
}
