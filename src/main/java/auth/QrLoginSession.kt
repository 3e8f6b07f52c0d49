package auth

import app.scope.ScopeComposite
import app.vault.UserScope

/**
 * The signed-in session a QR login confirmation runs under: the first commit's QR login handle
 * ([ScopeComposite] of kind 23: confirm token, the confirming account, the user scope). QrLoginActivity
 * keeps it in its view model and drops it once [tertiary] (the user scope it was made under) is no
 * longer current.
 */
class QrLoginSession(val handle: ScopeComposite) {
    val tertiary: UserScope
        get() = handle.third as UserScope
}
