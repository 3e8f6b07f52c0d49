package app.store

import session.SdkSnapshotHost
import app.vault.SessionGuard
import app.vault.UserScope
import java.util.concurrent.CancellationException

/** Members of CredentialPrepareTask.kt that nothing in the app builds or calls; moved out unchanged: they need session.SdkSnapshotHost, which exists nowhere. */
private class CredentialPrepareTaskPending {
class SdkSnapshotHandler(
    private val host: SdkSnapshotHost,
    private val generation: Long,
    private val scope: UserScope?
) : Function0<Unit> {

    override fun invoke() {
        val environment = host.environment
        // A stale generation throws before the token is read, so superseded preparation never
        // reaches onError.
        if (SessionGuard.generation != generation) {
            throw CancellationException("credential preparation superseded")
        }

        scope?.ensureCurrent()

        val token = environment.userSettings.readToken()
        val userId = token?.userId
        // onError receives only a non-empty userId other than "Anonymous".
        if (userId != null && userId.isNotEmpty() && userId != "Anonymous") {
            environment.onError.invoke(userId)
        }
    }
}
}
