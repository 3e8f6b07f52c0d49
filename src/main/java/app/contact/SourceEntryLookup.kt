/*
 * Rechecks that the native SSO entry behind a protected book action still matches the live session
 * and stored credentials before the action is handed back. The checks run in order: lease token
 * and session identity, then lease generation against the session clock plus the auth-center flag,
 * then the current user id, then the first stored entry for this app. Any mismatch returns a new
 * ProtectedBookAction carrying a SourceEntryChanged error instead of the given action. When
 * everything matches and the action already carries a KeyMissing error, the key is verified, and a
 * failed check queues a removal on the manager's processor before the original action is returned.
 */
package app.contact

import app.entity.AuthErrorReason
import app.entity.NativeSsoEntry
import app.entity.ProtectedBookAction
import app.entity.SsoApp
import app.image.SdkConfig
import app.vault.SessionGuard

class SourceEntryLookup(
    private val lease: Lease,
    private val token: Long,
    private val manager: SsoLoginManager,
    private val entry: NativeSsoEntry,
    private val action: ProtectedBookAction,
    private val context: OperationContext
) : Function0<Any?> {
    override fun invoke(): Any? {
        val clock = manager.sessionClock
        // The session is compared by identity, so an equal but different session object still
        // counts as changed.
        if (lease.token != token || lease.session !== SessionGuard.currentSession) {
            return ProtectedBookAction(
                authError = AuthErrorMapper.create(
                    AuthErrorReason.SourceEntryChanged,
                    "来源凭据已变更"
                )
            )
        }
        val host = manager.host
        if (lease.generation != clock.current() || !(host.config as SdkConfig).isAuthCenterEnabled()) {
            return ProtectedBookAction(
                authError = AuthErrorMapper.create(
                    AuthErrorReason.SourceEntryChanged,
                    "来源凭据已变更"
                )
            )
        }
        val user = (host.config as SdkConfig).preferences.currentUser()
        val userId = user?.userId
        val currentUserId = userId ?: ""
        if (currentUserId != entry.userId) {
            return ProtectedBookAction(
                authError = AuthErrorMapper.create(
                    AuthErrorReason.SourceEntryChanged,
                    "来源凭据已变更"
                )
            )
        }
        val store = host.entryStore()
        val appName = host.appName()
        val lookup = store.lookup(SsoApp.from(appName))
        val lookupError = lookup.error
        if (lookupError != null) {
            // A lookup error from the store is returned as-is rather than mapped to
            // SourceEntryChanged.
            return ProtectedBookAction(authError = lookupError)
        }
        // Only the first stored entry is compared, and all five fields must match.
        val first = lookup.entries.firstOrNull()
        if (first == null || first.source != entry.source || first.userId != entry.userId ||
            first.account != entry.account || first.deviceId != entry.deviceId || first.keyId != entry.keyId
        ) {
            return ProtectedBookAction(
                authError = AuthErrorMapper.create(
                    AuthErrorReason.SourceEntryChanged,
                    "来源凭据已变更"
                )
            )
        }
        val authError = action.authError
        // The verification and removal run only for a KeyMissing error; the action is returned
        // unchanged either way.
        if (authError?.reason == AuthErrorReason.KeyMissing) {
            val keyError = host.entryStore().verifyKey(entry)
            if (keyError != null) {
                val processor = manager.processor
                val removal = StringKeyRow.Remove
                val payload = io.ktor.utils.io.internal.p_2(keyError)
                processor.enqueue(
                    removal,
                    context,
                    payload
                )
            }
        }
        return action
    }
}
