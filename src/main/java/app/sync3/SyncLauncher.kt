package app.sync3

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext

class SyncLauncher(
    private val mode: Int,
    private val owner: SessionManager
) {

    suspend operator fun invoke(): Any? {
        return when (mode) {
            // Mode 0 runs SyncStarter on AppDispatchers.background; other modes force a session refresh.
            0 -> withContext(AppDispatchers.background) {
                SyncStarter(owner).startWithToken(this)
            }
            else -> owner.refreshSession(forceRefresh = true)
        }
    }
}
