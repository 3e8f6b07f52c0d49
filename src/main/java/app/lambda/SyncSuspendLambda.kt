package app.lambda

import app.sync.SyncLauncher
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.base.APP
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

/**
 * The auto-sync action of AutoSyncTrigger, run with the trigger (COLD_START or ENTER_FOREGROUND).
 * For a signed-in user it starts the sync service for the current user, then syncs the purchased
 * data and the shelf list in turn, with the user in the coroutine context (as UserDataSync.start
 * does). Kind 2 is the only kind.
 */
class SyncSuspendLambda(
    private val kind: Int,
    private val arity: Int,
    private val continuation: Any?,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(trigger: Any?): Any? = when (kind) {
        2 -> {
            val sdk = SdkInitializer.requireSdk()
            val context = APP.context
            // Signed out, or before the application has started: nothing to sync.
            if (context != null && sdk.account.session.isLoggedIn()) {
                val owner = sdk.account.currentOwner()
                SyncLauncher.startSync(context, owner)
                val syncClient = sdk.syncClient
                withContext(owner) {
                    // A failed step is reported and the next one still runs.
                    for (step in listOf<suspend () -> Any?>({ syncClient.syncPurchasedData() }, { syncClient.syncShelfList() })) {
                        try {
                            step()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            ErrorReporter2.reportError(e)
                        }
                    }
                }
            }
            Unit
        }
        else -> throw IllegalArgumentException("SyncSuspendLambda kind $kind")
    }
}
