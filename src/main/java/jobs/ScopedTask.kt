package jobs

import app.core3.BookStoreHelper
import app.dispatchers.AppDispatchers
import app.logging.EventLogger
import app.store.ActionCoroutine
import app.sync3.RequestHeaderFactory
import app.tts4.SdkInitializer
import app.vault.UserScope
import com.pelnetec.talnenia.ui.SettingActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A job of the settings screen run for the session [owner]; callers start it with
 * CoroutineDelays.launch. Kind 5 is the logout confirmed in the logout dialog. The completion
 * argument is unused (the coroutine machinery supplies its own).
 */
class ScopedTask(
    private val owner: UserScope,
    private val activity: SettingActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        this::run.startCoroutineUninterceptedOrReturn(completion)

    suspend fun run() {
        when (kind) {
            5 -> logout()
            else -> throw IllegalArgumentException("ScopedTask: no job for kind $kind")
        }
    }

    /**
     * Ends the session on the auth server (POST /auth/logout) while it is still the one the dialog
     * was opened for; then ActionCoroutine mode 5 removes the stored token, resets the app
     * (SettingCallback kind 0) and closes the screen. A failed server call (offline, expired
     * token) is logged and does not keep the user signed in.
     */
    private suspend fun logout() {
        val sdk = SdkInitializer.requireSdk()
        val config = sdk.config
        if (owner.isCurrent()) {
            try {
                val accessToken = config.userSettings.readToken()?.accessToken ?: ""
                val headers = RequestHeaderFactory(config).buildHeaders(
                    accessToken,
                    config.userSettings.deviceId(),
                    BookStoreHelper.stringRepresentation(),
                    config.clientInfo.clientIp,
                )
                sdk.core.requestApi.clientGate.logout(headers)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                EventLogger.warn("Logout request failed: ${e.message}", "Logout")
            }
        }
        withContext(AppDispatchers.main) { ActionCoroutine(owner, activity, null, 5).invoke(null) }
    }
}
