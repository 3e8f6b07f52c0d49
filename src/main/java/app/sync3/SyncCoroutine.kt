/*
 * Runs one of three sync jobs for a user scope, chosen by kind. Every branch loads the cached user
 * database for the scope and then calls requireLogin before doing any work. Kind 0 gathers the ids
 * of trial resources from the valid shelf items and runs TrialCategoryBackfill on the IO
 * dispatcher. Kind 1 syncs reading progress and other kinds sync notes, both through runGuarded
 * with a task name.
 */
package app.sync3

import app.constants.ValidityStatus
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.vault.UserScope
import app.vault.loadCached
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class SyncCoroutine(
    private val kind: Int,
    private val syncContext: ShelfSyncClient,
) {
    suspend operator fun invoke(scope: UserScope): Any? {
        return when (kind) {
            0 -> {
                val dbHelper = scope.loadCached(syncContext.userDbFactory)
                // Login is checked after the database is loaded and before any query runs.
                syncContext.account.requireLogin()
                val shelfItems =
                    dbHelper?.let {
                        val status = ValidityStatus.Valid.value
                        it.dao.listShelfItems(status, ShelfBookItemEntity.Companion::mapperShelfItem).executeAsList()
                    }.orEmpty()
                val resourceIds: List<String> =
                    if (shelfItems.isEmpty()) {
                        emptyList()
                    } else {
                        // Ids are trimmed, blank ones are dropped and duplicates are removed; for
                        // example " a", "a" and "" give ["a"].
                        shelfItems.mapNotNull { item -> item.resourceId.trim().takeIf { it.isNotEmpty() } }.distinct()
                    }
                // Only the resources held as a trial are passed on.
                val trialIds =
                    resourceIds.filter { id ->
                        val type = dbHelper?.getResourceState(id)?.ownershipType?.trim() ?: ""
                        // A missing state or ownershipType counts as not trial, and the comparison
                        // ignores case, so "Trial" also matches.
                        type.equals("trial", ignoreCase = true)
                    }.distinct()
                // The unchecked cast lets TrialCategoryBackfill be passed as the withContext
                // block.
                @Suppress("UNCHECKED_CAST")
                val block = TrialCategoryBackfill(syncContext, trialIds) as suspend CoroutineScope.() -> Unit
                withContext(syncContext.account.ioDispatcher, block)
                // Kind 0 returns Unit whatever the backfill did.
                Unit
            }

            1 -> {
                val dbHelper = scope.loadCached(syncContext.userDbFactory)
                syncContext.account.requireLogin()
                // A missing database throws IllegalStateException here, before runGuarded is
                // reached.
                checkNotNull(dbHelper) { "Registered user database unavailable" }
                syncContext.runGuarded(
                    scope,
                    "SYNC_READ_PROGRESS_DATA",
                    SyncTaskCoroutine2(syncContext, scope, dbHelper, 0),
                )
            }

            else -> {
                // No null check is made here, so the helper reaches the note sync as it is.
                val dbHelper = scope.loadCached(syncContext.userDbFactory)
                syncContext.account.requireLogin()
                syncContext.runGuarded(
                    scope,
                    "SYNC_NOTE_DATA",
                    SyncTaskCoroutine2(syncContext, scope, dbHelper, 1),
                )
            }
        }
    }
}
