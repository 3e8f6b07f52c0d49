package app.sync3

import app.vault.SessionGuard
import app.vault.UserScope
import java.util.concurrent.CancellationException

/**
 * Re-checks that the pending credential is still the current one, and signs a logged-in user out
 * when [requireLogin] is set and the stored token check fails.
 */
class CredentialPrepareAction(
    val jobRef: kotlin.jvm.internal.Ref.ObjectRef<SyncEligibility?>,
    val owner: SessionManager,
    val requireLogin: Boolean,
    val account: at.h_2,
    val forceRefresh: Boolean,
    val resultRef: kotlin.jvm.internal.a0_2,
    val callback: UserScope,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // The superseded check runs before the identity and sync-allowed tests below.
        SessionManager.checkSuperseded(account, forceRefresh, jobRef, owner, resultRef, callback)
        val host = owner.host
        val credential = jobRef.element
        // This compares references, not contents, so a newer credential object in the cache
        // cancels this run even when its data matches.
        if (credential != null && (SessionManager.cachedCredential !== credential || !credential.isSyncAllowed(
                host.userSettings
            ))
        ) {
            throw CancellationException("credential preparation superseded")
        }
        val stored = host.userSettings.readToken()
        // Logout happens only for a non-null, non-anonymous token whose refresh token has expired.
        // An anonymous user is never signed out here.
        if (requireLogin && stored != null && stored.userId != "Anonymous" && stored.isRefreshTokenExpired()) {
            owner.logout()
            return SessionGuard.SKIPPED
        }
        return null
    }
}
