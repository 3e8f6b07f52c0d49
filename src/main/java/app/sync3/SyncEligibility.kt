/*
 * Decides whether a sync may run. The version must be exactly lastVersion + 1 (for example 4 then
 * 5), and it must also equal SessionGuard.generation.
 */
package app.sync3

import app.scope.ScopeComposite
import app.vault.SessionGuard
import app.vault.TokenState

class SyncEligibility(
    val lastVersion: Long,
    val currentVersion: Long
) {
    var hasAccount = false

    fun isSyncAllowed(prefs: ScopeComposite): Boolean {
        val expected = lastVersion + 1
        if (currentVersion != expected) return false
        if (SessionGuard.generation != currentVersion) return false

        // EMPTY passes only when hasAccount is false. AVAILABLE needs hasAccount and a
        // non-Anonymous token. Any other state fails.
        when (prefs.credentialState()) {
            TokenState.EMPTY -> if (hasAccount) return false
            TokenState.AVAILABLE -> {
                if (!hasAccount) return false
                val token = prefs.readToken()
                if (token == null || token.userId == "Anonymous") return false
            }
            else -> return false
        }
        return true
    }
}
