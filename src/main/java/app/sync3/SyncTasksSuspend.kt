/*
 * Removes tasks by id in several steps. It normalizes the ids, requires a login, passes the ids to
 * W, and then refreshes every returned item in the local database. After that it calls
 * syncShelfList, but only when shouldSyncShelf is true and an active session exists. Each stage is
 * logged with the comma-joined ids and the first returned item. It returns the returned items, or
 * an empty list when no usable ids remain or W returns nothing.
 */
package app.sync3

import app.db.withDao
import app.shelf.entity.ReaderSettings
import app.vault.SessionGuard
import app.sync3.ShelfSyncClient as AppServices

suspend fun syncTasks(
    services: StoreEntryPair,
    sdkConfig: AppServices,
    taskIds: List<String>,
    shouldSyncShelf: Boolean
): List<ReaderSettings> {
    // For example, [" a ", "", "b"] becomes ["a", "b"], and a list that is empty after trimming
    // returns before the login check.
    val normalizedIds = taskIds
        .map { it.trim() }
        .filter(String::isNotEmpty)
        .toList()
    if (normalizedIds.isEmpty()) return emptyList()

    sdkConfig.source.requireLoginOrThrow()
    val tasksLabel = normalizedIds.joinToString(",")
    logShelfMutation(
        stage = "start",
        operation = "remove",
        tasks = tasksLabel,
        taskDocument = null
    )
    val removedTasks = sdkConfig.versionCounter.W(normalizedIds)
    if (removedTasks.isEmpty()) return emptyList()

    logShelfMutation(
        stage = "api_response",
        operation = "remove",
        tasks = tasksLabel,
        taskDocument = removedTasks.firstOrNull()
    )
    // A blank fontName is filled from the id at the same position; an item whose position has no
    // id gets "" from getOrNull.
    removedTasks.forEachIndexed { index, task ->
        if (task.fontName.isBlank()) {
            task.fontName = normalizedIds.getOrNull(index).orEmpty()
        }
    }
    // If either dbHelper or dao is null, the local refresh is silently skipped.
    services.dbHelper?.dao?.withDao {
        removedTasks.forEach { it.forceRefresh() }
    }
    logShelfMutation(
        stage = "local_cache_updated",
        operation = "remove",
        tasks = tasksLabel,
        taskDocument = removedTasks.firstOrNull()
    )

    if (!shouldSyncShelf) {
        logShelfMutation(
            stage = "sync_skipped",
            operation = "remove",
            tasks = tasksLabel,
            taskDocument = removedTasks.firstOrNull()
        )
        return removedTasks
    }

    // The session state is read under the shared session lock; the sync itself runs outside it.
    val sessionLock = SessionGuard.lock
    sessionLock.lock()
    val hasSession = try {
        services.userScope.hasActiveSession()
    } finally {
        sessionLock.unlock()
    }
    if (!hasSession) {
        logShelfMutation(
            stage = "sync_skipped",
            operation = "remove",
            tasks = tasksLabel,
            taskDocument = removedTasks.firstOrNull()
        )
        return removedTasks
    }
    sdkConfig.syncShelfList()
    logShelfMutation(
        stage = "sync_finished",
        operation = "remove",
        tasks = tasksLabel,
        taskDocument = removedTasks.firstOrNull()
    )
    return removedTasks
}
