package app.sync3

import account.store.UserDbHelper
import app.vault.UserScope

internal class SyncTaskCoroutine2(
    private val parent: ShelfSyncClient,
    private val scope: UserScope,
    private val userDb: UserDbHelper?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? =
        when (kind) {
            // Kind 0 syncs reading progress and every other kind syncs notes. The database is
            // passed on as given, possibly null.
            0 -> ShelfSyncClient.syncReadProgress(parent, scope, userDb)
            else -> ShelfSyncClient.syncNotes(parent, scope, userDb)
        }
}
