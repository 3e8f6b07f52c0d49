package app.sync3

import app.scope.ScopeComposite
import app.vault.SessionGuard
import app.vault.SessionOwner
import app.vault.UserScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class OwnerSessionTracker(
    owner: SessionOwner,
    val store: UserScope,
) : AbstractCoroutineContextElement(Key) {
    /**
     * This companion key lets coroutineContext[OwnerSessionTracker] find the tracker.
     */
    companion object Key : CoroutineContext.Key<OwnerSessionTracker>

    var owner: SessionOwner? = owner

    // Session generation captured when the owner was last set.
    var ownerStamp: Long = owner.generation

    // Without an owner, in the same generation, an anonymous token means the owner has to be set again.
    fun refreshIfAnonymous(prefs: ScopeComposite) {
        if (owner == null && SessionGuard.signal == ownerStamp) {
            val saved = prefs.readToken()
            if (saved?.userId == "Anonymous") {
                resetOwner(prefs)
            }
        }
    }

    /**
     * The stamp is taken before the owner is rebuilt. With no stored token, the owner becomes
     * null.
     */
    fun resetOwner(prefs: ScopeComposite) {
        ownerStamp = SessionGuard.signal
        owner = prefs.readToken()?.let {
            SessionGuard.createOwner(prefs, it.accessToken)
        }
    }

    fun isCurrentOwner(prefs: ScopeComposite): Boolean {
        val localOwner = owner
        // When there is an owner, SessionGuard alone decides whether it is current.
        if (localOwner != null) return SessionGuard.isOwnerCurrent(localOwner, prefs)
        // Without an owner the scope is only current in the same generation and with no stored token.
        if (SessionGuard.signal != ownerStamp) return false
        return prefs.readToken() == null
    }
}
