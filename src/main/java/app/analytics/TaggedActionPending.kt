package app.analytics

import app.entity.AuthError
import app.entity.AuthResult
import app.entity.NativeSsoEntry
import app.sso.SsoSessionManager

/** Kind 4 of TaggedAction, moved out unchanged (H123): nothing in the app builds a TaggedAction of kind 4, and it
 * needs app.entity.AuthResult and a generic AuthError<T>, which exist nowhere (SsoSessionManager logs and completes
 * its sign results itself). */
private class TaggedActionPending(val key: Long, val payload: Any?, val secondary: Any?, val tertiary: Any?, val extra: Any?, val kind: Int) {
    fun invoke(p1: Any?): Any? {
        when (kind) {
            4 -> {
                val manager = payload as SsoSessionManager
                val entry = secondary as NativeSsoEntry
                val activityId = tertiary as String
                val action = extra as (AuthResult) -> Unit
                val result = p1 as AuthError<String>
                // key is passed through to the log, and null fills the last argument; the error is
                // then forwarded wrapped in an AuthResult.
                manager.logResult("sign", entry.sourcePackage, activityId, key, result, null)
                action(AuthResult(result = result))
                return Unit
            }
        }
        return null
    }
}
