/*
 * Fetches the account deletion status from the remote service and, when a result arrives for a
 * user with a non-empty id, writes it to preferences under a key built from that user id. Both
 * methods send the request without holding a lock. They then take sessionLock and call
 * ensureCurrent before writing.
 */
package app.sync3

import network.requestAccountDeletionStatus
import network.requestAccountDeletionStatusCode
import request.executeRequest
import app.vault.UserScope
import vault.sessionLock

/** Persists account status only after the session that initiated the read is still current. */
internal class AccountDeletionStatusWriter(private val owner: ShelfRepository) {
    suspend fun writeStatus(scope: UserScope): String? {
        val remote = owner.remote
        val client = remote.b
        val status: String? = executeRequest(
            client,
            { requestAccountDeletionStatus(remote) },
            { client.onRequestFailed() },
        )
        if (status != null && scope.userId.isNotEmpty()) {
            val lock = sessionLock
            lock.lock()
            try {
                // Checked inside the lock so the session cannot change between this check and the
                // write.
                scope.ensureCurrent()
                owner.session.prefs.store.putInt(1, "account_deletion_status_" + scope.userId)
            } finally {
                lock.unlock()
            }
        }
        return status
    }

    suspend fun writeStatusCode(scope: UserScope): Int? {
        val remote = owner.remote
        val client = remote.b
        val code: Int? = executeRequest(
            client,
            { requestAccountDeletionStatusCode(remote) },
            { client.onRequestFailed() },
        )
        if (code != null) {
            if (scope.userId.isNotEmpty()) {
                val lock = sessionLock
                lock.lock()
                try {
                    scope.ensureCurrent()
                    // Stores the returned code itself; a null code leaves any earlier stored value
                    // as it was.
                    owner.session.prefs.store.putInt(code, "account_deletion_status_" + scope.userId)
                } finally {
                    lock.unlock()
                }
            }
        }
        return code
    }
}
