package app.sync3

import account.store.ResourceSyncTask
import app.image.SdkConfig
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import transactions.TransactionHelper
import kotlin.coroutines.coroutineContext

/**
 * The per-book step of SYNC_LEGACY_TRIAL_SHELF_BOOKS_MISSING_CATEGORY (SyncCoroutine kind 0):
 * asks /v1/sync/shelf/resource/update for the details of the trial shelf books that have no
 * category yet ([resourceIds], sent as a JSON array in batchData) and stores the answered details
 * in UserResource (ResourceSyncTask, the resource-detail kind), under the session lock.
 */
internal class TrialCategoryBackfill(
    private val client: ShelfSyncClient,
    private val resourceIds: List<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        if (resourceIds.isEmpty()) return
        val scope = coroutineContext[UserScope] ?: throw IllegalStateException("No user scope for trial category backfill")
        val session = client.versionCounter
        val details = TalneNiaApi(session.b as SdkConfig, session.c as HttpClient)
            .updateShelfBookResource(JsonArray(resourceIds.map { JsonPrimitive(it) }).toString())
        if (details.isNullOrEmpty()) return
        val lock = SessionGuard.lock
        lock.lock()
        try {
            scope.ensureCurrent()
            val db = scope.loadCached(client.userDbFactory) ?: return
            TransactionHelper.inTransaction(db.queries, ResourceSyncTask(details, db, 2))
        } finally {
            lock.unlock()
        }
    }
}
