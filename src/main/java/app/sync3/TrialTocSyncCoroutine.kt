/*
 * Fetches a user profile for one of three request variants and decodes its token through the
 * owner's session. It then publishes the profile while holding SessionGuard's lock, and returns
 * it.
 */
package app.sync3

import app.entity.UserProfile
import app.network2.RemoteFetchCoroutine
import app.network2.UserUpdate
import reporting.ErrorReporter2
import app.image.SdkConfig
import app.vault.SessionGuard
import app.vault.UserScope

/** Requests a profile through the user source and publishes it under the session lock; [variant] selects the request. */
class TrialTocSyncCoroutine(
    val variant: Int,
    val owner: ShelfRepository,
    val first: String,
    val second: String
) {

    suspend operator fun invoke(scope: UserScope): UserProfile? {
        val source = owner.userSource
        val config = source.config as SdkConfig
        // Variant 0 maps to handler 13 and 1 to 14; any other value, negatives included, maps to
        // 27.
        val handlerIndex = when (variant) {
            0 -> 13
            1 -> 14
            else -> 27
        }

        val profile = ErrorReporter2.execute(
            config,
            UserUpdate(null, source, first, second, variant),
            RemoteFetchCoroutine(config, null, handlerIndex)
        ) as UserProfile?
        if (profile != null) {
            val serverToken = profile.token
            if (serverToken != null) {
                // A profile without a token is published unchanged, and a null profile is
                // published as null.
                profile.token = owner.session.decodeToken(serverToken)
            }
        }

        val lock = SessionGuard.lock
        lock.lock()
        try {
            // The scope check and the publish happen under one lock hold; unlock runs in finally,
            // so the lock is never left held if either call throws.
            scope.ensureCurrent()
            owner.publishUpdate(profile)
        } finally {
            lock.unlock()
        }

        return profile
    }
}
