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
            // Kind 0 syncs reading progress and every other kind syncs notes. Kind 0's builder
            // (SyncCoroutine) has already checked that the database is there; notes get it as
            // given, possibly null.
            0 -> parent.syncReadProgress(scope, userDb!!)
            else -> parent.uploadNotes(scope, userDb)
        }
}
