/*
 * Pulls pages of updated resources that start after the stored checkpoint key, and validates each
 * item before storing it. Each page is written in one transaction under SessionGuard.lock after
 * ensureCurrent, together with a RepairBatch holding the accepted items, any rejections and the
 * next checkpoint. A page with any rejection is still written, and then ends the sync with an
 * exception. A page of fewer than 50 items ends the loop normally.
 */
package app.sync3

import app.analytics.TaggedAction
import app.image.SdkConfig
import com.pelnetec.talnenia.entity.SyncType as BookContent
import app.entity.SyncConfig
import app.vault.SessionGuard
import app.vault.UserScope
import app.vault.loadCached
import com.pelnetec.talnenia.network.TalneNiaApi
import io.ktor.client.HttpClient
import transactions.TransactionHelper

/** Pulls updated-resource pages, rejects pages with invalid event keys and stores each page with its checkpoint. */
internal class UpdatedResourceSync(
    private val services: ShelfSyncClient,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    /** Runs the sync for the user whose [UserScope] the calling coroutine carries. */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? =
        run(scope.coroutineContext[UserScope] ?: throw IllegalStateException("No user scope for updated resource sync"))

    /**
     * Reads the user database, checks login, then pulls up to connectTimeout pages, storing each page
     * before moving to the next.
     */
    suspend fun run(scope: UserScope): SyncConfig {
        val userDb = scope.loadCached(services.userDbFactory)
            ?: throw IllegalStateException("Registered user database unavailable")
        services.account.requireLoginOrThrow()
        var syncedCount = 0
        // connectTimeout serves as the page limit; each pass re-reads the checkpoint row rather
        // than keeping it in memory.
        repeat(services.connectTimeout) {
            val lastSyncKey: Long = userDb.queries.driver.executeQuery(
                null, "SELECT lastSyncKey FROM UpdatedResourceCheckpoint WHERE id = 1", 0,
            ).use { if (it.next()) it.getLong(0) ?: 0L else 0L }
            val session = services.versionCounter
            // Fails with the API's own exception when the page can't be had.
            val page = TalneNiaApi(session.b as SdkConfig, session.c as HttpClient).getUpdatedResourceList(lastSyncKey)
            val rejected = mutableListOf<Repair>()
            val seen = LinkedHashSet<String>()
            var previousKey = lastSyncKey
            page.forEachIndexed { index, item ->
                val reason = when {
                    item.resourceId.isBlank() -> RejectionReason.MISSING_RESOURCE_ID
                    item.eventKey <= lastSyncKey -> RejectionReason.INVALID_EVENT_KEY
                    item.resourceSyncKey != null && item.resourceSyncKey != item.eventKey -> RejectionReason.INCONSISTENT_EVENT_KEY
                    // previousKey advances only on accepted items; after checkpoint 5, keys 10
                    // then 8 reject 8 as unordered.
                    item.eventKey < previousKey -> RejectionReason.UNORDERED_EVENT_KEY
                    !seen.add(item.resourceId) -> RejectionReason.DUPLICATE_RESOURCE
                    else -> null
                }
                if (reason != null) rejected += Repair(index, reason)
                if (reason == null) previousKey = item.eventKey
            }
            val rejectedIndexes = rejected.map { it.index }.toSet()
            val resources = page.filterIndexed { index, _ -> index !in rejectedIndexes }
            val pageResult = if (rejected.isNotEmpty()) {
                // With any rejection the checkpoint stays at lastSyncKey, though accepted items
                // are still passed on.
                RepairBatch(resources, rejected, lastSyncKey)
            } else {
                val candidateKey = page.lastOrNull()?.eventKey ?: lastSyncKey
                // A full page may end mid-event, so the checkpoint stops before the last event key.
                val checkpoint = if (page.size >= 50) {
                    page.lastOrNull { item -> item.eventKey < candidateKey }?.eventKey ?: lastSyncKey
                } else {
                    candidateKey
                }
                // A full page whose keys all equal the last one has no earlier key, so the
                // checkpoint can't advance and this is recorded as a repair.
                if (page.isNotEmpty() && checkpoint <= lastSyncKey) {
                    RepairBatch(
                        resources,
                        listOf(Repair(page.lastIndex, RejectionReason.AMBIGUOUS_PAGE_BOUNDARY)),
                        lastSyncKey,
                    )
                } else {
                    RepairBatch(resources, emptyList(), checkpoint)
                }
            }
            val lock = SessionGuard.lock
            lock.lock()
            try {
                scope.ensureCurrent()
                TransactionHelper.inTransaction(userDb.queries, TaggedAction(userDb, pageResult, services, page, lastSyncKey, 5))
            } finally {
                lock.unlock()
            }
            // Raised only after the write, so the batch with its repairs has already been passed
            // to the transaction.
            if (pageResult.repairs.isNotEmpty()) {
                throw IllegalStateException("Invalid updated resource page; repair required")
            }
            syncedCount += pageResult.entries.size
            if (page.size < 50) return SyncConfig(BookContent.UpdatedResource, syncedCount)
        }
        return SyncConfig(BookContent.UpdatedResource, syncedCount)
    }
}
