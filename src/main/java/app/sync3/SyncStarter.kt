package app.sync3

import kotlinx.coroutines.CoroutineScope as a0_2

/** Suspend entry points that obtain an access token from the session manager. */
class SyncStarter(private val sessionManager: SessionManager) {
    suspend fun startWithToken(scopeValue: a0_2): String? = sessionManager.getAccessToken()

    /**
     * The two fetch variants differ only in the boolean passed to fetchAccessToken.
     */
    suspend fun startWithRefresh(scopeValue: a0_2): String? = sessionManager.fetchAccessToken(true)

    suspend fun startWithoutRefresh(scopeValue: a0_2): String? = sessionManager.fetchAccessToken(false)
}
