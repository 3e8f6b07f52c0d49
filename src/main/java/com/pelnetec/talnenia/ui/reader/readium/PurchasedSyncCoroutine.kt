/*
 * Fetches purchased data in batches after requiring a login, for up to client.connectTimeout
 * rounds. Each round reads the last sync key from the cached user database and requests a batch. A
 * non-empty batch is written in a transaction while SessionGuard.lock is held, and its size is
 * added to the count. The count is returned as a PurchasedData SyncConfig. PurchasedSyncCoroutine
 * runs this for the UserScope found in its coroutine context.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.request.RequestRunner
import app.image.SdkConfig
import app.entity.SyncConfig
import com.pelnetec.talnenia.entity.SyncType as SyncDataType
import app.network2.ApiRequestCoroutine2
import app.network2.ResponseFetcher
import app.sync3.ShelfSyncClient
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import account.store.UserDbCache
import account.store.ResourceSyncTask
import transactions.TransactionHelper

suspend fun syncPurchasedData(client: ShelfSyncClient, scope: UserScope): SyncConfig {
    var count = 0
    val bookDb = scope.loadCached(client.baseUrl as UserDbCache)
    client.account.requireLoginOrThrow()
    // 分页拉取已购数据，返回不足一页或达到最大轮数时停止
    for (round in 0 until client.connectTimeout) {
        // The key is read again each round and is 0 when the database is null or has no stored
        // key.
        val syncKey = bookDb?.dao?.getPurchasedLastSyncKey()?.executeAsOneOrNull() ?: 0L
        val apiClient = client.versionCounter
        val source = apiClient.b
        val raw = RequestRunner.execute(source, ApiRequestCoroutine2(5, syncKey, apiClient), ResponseFetcher(source as SdkConfig)::fetchResourceWrappers) as List<*>?
        if (raw != null && raw.isNotEmpty()) {
            val lock = SessionGuard.lock
            lock.lock()
            try {
                scope.ensureCurrent()
                // With no database the batch is still counted but not written.
                if (bookDb != null) {
                    TransactionHelper.inTransaction(bookDb.queries, ResourceSyncTask(raw, bookDb, 1))
                }
            } finally {
                lock.unlock()
            }
            count += raw.size
        }
        // A null result or a batch smaller than client.readTimeout ends the loop; with readTimeout
        // 50, a batch of 50 goes on to the next round and one of 49 stops.
        if (raw == null || raw.size < client.readTimeout) break
    }
    return SyncConfig(SyncDataType.PurchasedData, count)
}

/** The purchased-data step of the sync (SYNC_PURCHASED_DATA): [syncPurchasedData] for the user the coroutine runs for. */
class PurchasedSyncCoroutine(private val client: ShelfSyncClient) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(p1: kotlinx.coroutines.CoroutineScope): Any? =
        syncPurchasedData(client, p1.coroutineContext[UserScope] ?: throw IllegalStateException("No user scope for purchased sync"))
}
