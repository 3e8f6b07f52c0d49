/*
 * Runs sync requests through ShelfSyncClient and gathers their results into one list. Mode 0 syncs
 * app data, plus user data when logged in; other modes run a fixed, login-gated sequence of
 * per-feature syncs.
 */
package app.sync3

class SyncDataCollector(
    private val mode: Int,
    private val source: ShelfSyncClient
) {

    suspend fun collect(): List<Any?> {
        return when (mode) {
            0 -> {
                buildList {
                    // addAll flattens the List returned by each request into the result; the cast
                    // throws if a request returns anything other than a List.
                    addAll(source.runSyncRequest(SyncType.SYNC_APP_DATA, null) { SyncStatsCollector(source, null).collect(this) } as List<*>)
                    if (source.account.isLoggedIn()) {
                        addAll(source.runSyncRequest(SyncType.SYNC_USER_DATA, null, WidgetSyncCoroutine(12, source)) as List<*>)
                    }
                }
            }
            else -> {
                val sourceConfig = source.account.apply { requireLoginOrThrow() }
                buildList {
                    // Returning from buildList here yields an empty list when the account is not
                    // logged in after requireLoginOrThrow.
                    if (!sourceConfig.isLoggedIn()) return@buildList
                    add(source.syncPurchasedData())
                    add(source.runSyncRequest(SyncType.SYNC_UPDATED_RESOURCE_DATA, null, WidgetSyncCoroutine(11, source)))
                    // Wallet balance and transactions sync only for iOS accounts.
                    if (sourceConfig.isIOS) {
                        add(source.runSyncRequest(SyncType.SYNC_WALLET_BALANCE, null, WidgetSyncCoroutine(13, source)))
                        add(source.runSyncRequest(SyncType.SYNC_WALLET_TRANSACTIONS, null, WidgetSyncCoroutine(14, source)))
                    }
                    // The shelf step's result is one entry; results stay in call order.
                    add(source.syncShelfList())
                    add(source.runSyncRequest(SyncType.SYNC_READ_PROGRESS_DATA, null, WidgetSyncCoroutine(9, source)))
                    add(source.runSyncRequest(SyncType.SYNC_BOOKMARK_DATA, null, WidgetSyncCoroutine(5, source)))
                    add(source.syncNoteData())
                }
            }
        }
    }
}
