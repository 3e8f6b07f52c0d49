package com.pelnetec.talnenia.ui.reader.readium

import apicall.ApiCalls
import app.entity.SyncConfig
import app.entity.SyncDataType
import app.network2.ApiRequestCoroutine2
import app.network2.ResponseFetcher
import app.sync3.ShelfSyncClient
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import account.store.UserDbCache
import account.store.ResourceSyncTask
import sqlhelper.TransactionHelper

internal fun runPurchasedAnchor(
    mapper: LegacyTextOffsetMapper,
    normalizedRaw: String,
    inputLength: Int,
    maxSearch: Int,
    activity: ReadiumReaderActivity,
    characterOffset: Int
): LegacyAnchor? {
    return mapper.runAnchored(normalizedRaw, MatchSnippetSupplier(mapper, normalizedRaw, inputLength, maxSearch, activity, characterOffset))
}

suspend fun syncPurchasedData(client: ShelfSyncClient, scope: UserScope): SyncConfig {
    var count = 0
    val bookDb = scope.loadCached(client.baseUrl as UserDbCache)
    // Throws before any request is made when no login is present.
    client.account.requireLoginOrThrow()
    // 分页拉取已购数据，返回不足一页或达到最大轮数时停止
    for (round in 0 until client.connectTimeout) {
        // Re-read every round, so each request uses the key saved by the previous page; 0 when
        // there is no database or no stored key.
        val syncKey = bookDb?.userDbDao?.getPurchasedLastSyncKey()?.executeAsOneOrNull() ?: 0L
        val apiClient = client.versionCounter
        val source = apiClient.b
        val raw = ApiCalls.safeCall(source, ApiRequestCoroutine2(5, syncKey, apiClient, null), ResponseFetcher(source, null, 1))
        if (raw != null && raw.isNotEmpty()) {
            val lock = SessionGuard.lock
            // Writes happen under the shared session lock, which is released even if the
            // transaction throws.
            lock.lock()
            try {
                scope.ensureCurrent()
                if (bookDb != null) {
                    TransactionHelper.inTransaction(bookDb.userDbDao, ResourceSyncTask(raw, bookDb, 1))
                }
            } finally {
                lock.unlock()
            }
            // Counts every received item, even when no database exists to store them.
            count += raw.size
        }
        // With readTimeout 50, a page of 50 fetches again, but 49, an empty page or null ends the
        // loop.
        if (raw == null || raw.size < client.readTimeout) break
    }
    return SyncConfig(SyncDataType.PurchasedData, count)
}
