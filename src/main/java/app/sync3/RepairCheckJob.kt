/*
 * Refreshes the current credential through the auth API when needed and reports whether a usable
 * session remains. Credential and SessionGuard generation are read together under the guard lock,
 * the request runs unlocked, and saving re-checks the generation.
 */
package app.sync3

import app.vault.SessionGuard
import app.vault.UserScope
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.withLock

class RepairCheckJob(
    private val owner: SessionManager,
    private val forceRefresh: Boolean,
) {

    /**
     * Holding credentialMutex for the whole body keeps two runs of this check from overlapping.
     */
    suspend fun run(): Boolean =
        SessionManager.credentialMutex.withLock {
            val scope = coroutineContext[UserScope]
            val lock = SessionGuard.lock
            lock.lock()
            val account = try {
                scope?.ensureCurrent()
                owner.getCurrentCredential()?.let { it to SessionGuard.generation }
            } finally {
                lock.unlock()
            }
            if (account == null) return false

            val token = account.first
            // For example, a near-expiry access token triggers a refresh even when forceRefresh is
            // false.
            val shouldRefresh = forceRefresh ||
                    token.isAccessTokenNearExpiry() ||
                    token.isRefreshTokenNearExpiry() ||
                    token.userId == "Anonymous"

            if (!shouldRefresh) return true

            if (token.isRefreshTokenExpired()) {
                return false
            }

            val refreshed = try {
                owner.authApi.requestToken(token.refreshToken)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops; any other failure, or a null
                // response, yields false.
                throw e
            } catch (e: Exception) {
                null
            } ?: return false

            // A response for another user or with an empty token is discarded, not saved.
            if (
                refreshed.userId != token.userId ||
                refreshed.accessToken.isEmpty() ||
                refreshed.refreshToken.isEmpty()
            ) {
                return false
            }

            SessionGuard.runLocked {
                scope?.ensureCurrent()
                // Only store the new token if the session has not changed since it was read
                if (account.second != SessionGuard.generation) {
                    false
                } else {
                    owner.saveSession(refreshed, onlyIfSameAccountToken = token)
                    true
                }
            }
        }
}
