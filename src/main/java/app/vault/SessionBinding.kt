package app.vault

import app.holder.ReaderSupport
import app.scope.ScopeComposite
import io.ktor.client.request.HttpRequestBuilder
import java.util.concurrent.CancellationException

/**
 * True while [owner] is still the signed-in session of [settings]: the same account and the
 * same session counters. Callers hold [SessionGuard.lock].
 */
fun SessionGuard.matchesGeneration(owner: UserScope, settings: ScopeComposite): Boolean =
    owner.generation == generation && owner.signal == signal && owner.userId == settings.currentUserId()

/**
 * Puts the session's access [token] on [request] ("X-WS-Token"). Runs under [SessionGuard.lock]:
 * a request whose [scope] or [owner] session has ended meanwhile is cancelled instead of being
 * sent with another account's token. An empty token (no session) adds no header.
 */
fun bindSessionToken(
    scope: UserScope?,
    client: ReaderSupport,
    token: String,
    request: HttpRequestBuilder,
    owner: UserScope?,
) {
    scope?.ensureCurrent()
    if (owner != null && !SessionGuard.matchesGeneration(owner, client.owner.userSettings)) {
        throw CancellationException("request session changed")
    }
    if (token.isNotEmpty()) {
        request.headers.set("X-WS-Token", token)
    }
}
