package app.sync3

import kotlinx.coroutines.withContext

class SyncLauncher(
    private val mode: Int,
    private val owner: SessionManager
) {

    suspend operator fun invoke(): Any? {
        return when (mode) {
            // Mode 0 runs SyncStarter on tw.n0_2.a; other modes force a session refresh.
            0 -> withContext(tw.n0_2.a) {
                SyncStarter(owner, 1).invoke()
            }
            else -> owner.refreshSession(forceRefresh = true)
        }
    }
}
