/*
 * Runs one step of a widget and shelf sync for a ShelfSyncClient, chosen by the integer kind given
 * at construction. Most steps move to the account's IO dispatcher and hand off to another
 * coroutine or collector. Steps 2 to 4 pass stages 15 to 17 as blocks to runSyncRequest, each
 * under its own SyncType. Those three stages share one pattern: read the highest local syncKey of
 * a table, fetch records through the request runner with that key, insert them in one transaction,
 * and report the table with the fetched count. They depend on repository.headers being a Pair
 * whose first value is a QueryDatabase, and on repository.versionCounter having the request type
 * cast below.
 */
package app.sync3

import app.adapters.QueryDatabase
import app.entity.SyncConfig
import com.pelnetec.talnenia.entity.SyncType as SyncTable
import lambdas.IntLimitFactory
import app.image.SdkConfig
import app.network2.ApiRequestCoroutine2
import app.network2.ResponseFetcher
import app.request.RequestRunner
import app.scroll.ShelfSyncTask
import queries.QueryFactory
import kotlinx.coroutines.withContext
import app.vault.UserScope
import com.pelnetec.talnenia.ui.reader.readium.PurchasedSyncCoroutine
import transactions.TransactionHelper
import account.store.InsertTransaction

/**
 * Suspend blocks for the widget sync steps of [ShelfSyncClient]; [kind] selects the step.
 */
class WidgetSyncCoroutine(val kind: Int, val repository: ShelfSyncClient) :
    suspend (kotlinx.coroutines.CoroutineScope) -> Any? {

    /**
     * Any kind above 17, and any negative kind, falls through to stage18, so no value other than 0
     * throws here.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? = when (kind) {
        0 -> throw IllegalArgumentException("WidgetSyncCoroutine kind 0 (moved to WidgetSyncCoroutinePending)")
        1 -> stage1()
        2 -> stage2()
        3 -> stage3()
        4 -> stage4()
        5 -> stage5()
        6 -> stage6()
        7 -> stage7()
        8 -> stage8()
        9 -> stage9()
        10 -> stage10()
        11 -> stage11()
        12 -> stage12()
        13 -> stage13()
        14 -> stage14()
        15 -> stage15()
        16 -> stage16()
        17 -> stage17()
        else -> stage18()
    }

    /** The user the running sync works for, carried in the coroutine context. */
    private suspend fun userScope(): UserScope =
        kotlin.coroutines.coroutineContext[UserScope] ?: throw IllegalStateException("No user scope for sync step $kind")

    /**
     * stage1 and stage12 differ only in the first argument given to SyncDataCollector (0 or 1).
     */
    private suspend fun stage1(): Any? {
        return withContext(repository.account.ioDispatcher) { SyncDataCollector(0, repository).collect() }
    }

    private suspend fun stage2(): Any? {
        // stage15 is not run here; it is handed to runSyncRequest as the block for this sync type.
        return repository.runSyncRequest(SyncType.SYNC_WIDGET_CONTAINER_DATA_V2, null) { stage15() }
    }

    private suspend fun stage3(): Any? {
        return repository.runSyncRequest(SyncType.SYNC_WIDGET_DETAIL_DATA_V2, null) { stage16() }
    }

    private suspend fun stage4(): Any? {
        return repository.runSyncRequest(SyncType.SYNC_WIDGET_VERSION_DATA, null) { stage17() }
    }

    private suspend fun stage5(): Any? {
        return withContext(repository.account.ioDispatcher, SyncTaskCoroutine(0, repository))
    }

    /**
     * This step returns Unit and drops SyncCoroutine's result, unlike stage9 and stage18.
     * userScope() still finds the user because withContext only swaps the dispatcher and keeps the
     * caller's UserScope element.
     */
    private suspend fun stage6() {
        withContext(repository.account.ioDispatcher) { SyncCoroutine(0, repository)(userScope()) }
    }

    private suspend fun stage7(): Any? {
        return withContext(repository.account.ioDispatcher, SyncTaskCoroutine(1, repository))

    }

    private suspend fun stage8(): Any? {
        return withContext(repository.account.ioDispatcher, PurchasedSyncCoroutine(repository))
    }

    private suspend fun stage9(): Any? {
        return withContext(repository.account.ioDispatcher) { SyncCoroutine(1, repository)(userScope()) }
    }

    private suspend fun stage10(): Any? {
        return withContext(
            repository.account.ioDispatcher,
            ShelfSyncTask(repository, 16),
        )
    }

    private suspend fun stage11(): Any? {
        return withContext(repository.account.ioDispatcher, UpdatedResourceSync(repository))
    }

    private suspend fun stage12(): Any? {
        return withContext(repository.account.ioDispatcher) { SyncDataCollector(1, repository).collect() }
    }

    private suspend fun stage13(): Any? {
        return withContext(repository.account.ioDispatcher, SyncTaskCoroutine(2, repository))
    }

    private suspend fun stage14(): Any? {
        return withContext(
            repository.account.ioDispatcher,
            app.dispatch.PurchaseLoadCoroutine(
                repository,
                null,
                26,
            ) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?,
        )
    }

    private suspend fun stage15(): SyncConfig {
        // headers must hold a Pair whose first value is a QueryDatabase, or this cast
        // throws ClassCastException.
        val queries = (repository.headers as Pair<*, *>).first as QueryDatabase
        // IFNULL turns an empty table into 0, and a null result is also mapped to 0. With stored
        // syncKeys 3 and 7, max is 7 and goes to ApiRequestCoroutine2 as 9, 7, requests.
        val max = QueryFactory.create(
            2120488075,
            queries.widgetContainerQueries,
            queries.driver,
            "AppData.sq",
            "getMaxWdigetContainerSyncKey",
            "SELECT IFNULL(MAX(syncKey), 0)\nFROM NewWidgetContainer",
            IntLimitFactory(15),
        ).executeAsOneOrNull() as Long? ?: 0L
        // versionCounter must have this request type, or the cast throws ClassCastException before
        // any request is made.
        val requests = repository.versionCounter as android.support.v4.media.session.r
        val host = requests.b
        // A null response returns a count of 0 and leaves the database untouched. An empty list
        // still runs the insert transaction below and reports 0.
        val dto = RequestRunner.execute(
            host,
            ApiRequestCoroutine2(9, max, requests),
            ResponseFetcher(host as SdkConfig)::fetchUserDevices,
        ) as List<*>?
            ?: return SyncConfig(SyncTable.WidgetContainer, 0)
        val holder = repository.headers as Pair<*, *>
        // headers is read again for the transaction. The last InsertTransaction argument is 0
        // here, 1 in stage16 and 2 in stage17.
        TransactionHelper.inTransaction(holder.first as QueryDatabase, InsertTransaction(dto, holder, 0))
        // The reported count is the size of the fetched list: 5 records give
        // SyncConfig(WidgetContainer, 5).
        return SyncConfig(SyncTable.WidgetContainer, dto.size)
    }

    private suspend fun stage16(): SyncConfig {
        val queries = (repository.headers as Pair<*, *>).first as QueryDatabase
        // Same pattern as stage15, using the widget detail table and request kind 10.
        val max = QueryFactory.create(
            -1269180757,
            queries.widgetDetailQueries,
            queries.driver,
            "AppData.sq",
            "getMaxWdigetDetailSyncKey",
            "SELECT IFNULL(MAX(syncKey), 0)\nFROM NewWidgetDetail",
            IntLimitFactory(15),
        ).executeAsOneOrNull() as Long? ?: 0L
        val requests = repository.versionCounter as android.support.v4.media.session.r
        val host = requests.b
        val dto = RequestRunner.execute(
            host,
            ApiRequestCoroutine2(10, max, requests),
            ResponseFetcher(host as SdkConfig)::fetchUserLogs,
        ) as List<*>?
            ?: return SyncConfig(SyncTable.WidgetDetail, 0)
        val holder = repository.headers as Pair<*, *>
        TransactionHelper.inTransaction(holder.first as QueryDatabase, InsertTransaction(dto, holder, 1))
        return SyncConfig(SyncTable.WidgetDetail, dto.size)
    }

    private suspend fun stage17(): SyncConfig {
        val queries = (repository.headers as Pair<*, *>).first as QueryDatabase
        // Same pattern as stage15, using the widget version table and request kind 11.
        val max = QueryFactory.create(
            963642494,
            queries.widgetVersionQueries,
            queries.driver,
            "AppData.sq",
            "getMaxWidgetVersionSyncKey",
            "SELECT IFNULL(MAX(syncKey), 0)\nFROM WidgetVersion",
            IntLimitFactory(15),
        ).executeAsOneOrNull() as Long? ?: 0L
        val requests = repository.versionCounter as android.support.v4.media.session.r
        val host = requests.b
        val dto = RequestRunner.execute(
            host,
            ApiRequestCoroutine2(11, max, requests),
            ResponseFetcher(host as SdkConfig)::fetchUserAlerts,
        ) as List<*>?
        return when {
            // Unlike stages 15 and 16, an empty list also skips the transaction here.
            dto == null || dto.isEmpty() -> SyncConfig(SyncTable.WidgetVersion, 0)
            else -> {
                val holder = repository.headers as Pair<*, *>
                TransactionHelper.inTransaction(holder.first as QueryDatabase, InsertTransaction(dto, holder, 2))
                SyncConfig(SyncTable.WidgetVersion, dto.size)
            }
        }
    }

    private suspend fun stage18(): Any? {
        // stage18 is the else branch, so it runs for kind 18 and for every kind outside 0..17.
        return withContext(repository.account.ioDispatcher) { SyncCoroutine(2, repository)(userScope()) }

    }
}
