package app.account

import app.entity.LoginMethod

/**
 * Handles Google account check operations
 */
class GoogleAccountChecker(
    private val decorProvider: SessionState,
    private val appName: SsoCard
) {
    /** Check if the login history contains a Google account without userId. */
    suspend fun checkGoogleAccount(): Boolean {
        val history = decorProvider.manager.loadHistory()

        // Returns false for empty history. Only entries with a null userId whose login method is
        // Google count.
        return history.any { it.userId == null && it.toLoginMethod() == LoginMethod.Google }
    }

    suspend fun reload() = decorProvider.manager.runLogin(decorProvider.policy, null)
}
