package app.vault

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The user a piece of work runs for, carried in the coroutine context (`coroutineContext[UserScope]`).
 * It is made under [SessionGuard.lock] from the signed-in user id ("" for the anonymous account),
 * [SessionGuard.generation] and [SessionGuard.signal] read at that moment, and the preferences the
 * session was read from. The scope stays current only while neither counter has moved since: work
 * checks it before it touches the user's data, so nothing of one user is written for another.
 */
class UserScope(
    val userId: String,
    val generation: Long,
    val prefs: Any?,
    val signal: Long,
) : AbstractCoroutineContextElement(Key) {

    companion object Key : CoroutineContext.Key<UserScope>

    /** True while the session this scope was made under is still the current one. */
    fun isCurrent(): Boolean =
        SessionGuard.lock.withLock {
            SessionGuard.generation == generation && SessionGuard.signal == signal
        }

    /** Throws [CancellationException] once the session this scope was made under has ended. */
    fun ensureCurrent() {
        if (!isCurrent()) {
            throw CancellationException("user scope $userId is no longer current")
        }
    }

    /**
     * Runs [block] under [SessionGuard.lock] after checking that the scope is current, so the session
     * cannot change while it runs.
     */
    /**
     * This scope as a flow: it emits the scope once while the session is current, and fails with
     * [CancellationException] once it is not.
     */
    fun all(): Flow<UserScope> = flow {
        ensureCurrent()
        emit(this@UserScope)
    }

    fun <T> runGuarded(block: () -> T): T =
        SessionGuard.lock.withLock {
            ensureCurrent()
            block()
        }
}
