package app.scroll

import app.tracing.CheckCause
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import download.HandoverStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Loads the account's devices for the device manager screen; callers start it with
 * CoroutineDelays.launch. With a pending login [request] the list is read with that login's token
 * (the user is not signed in yet), otherwise through the signed-in session. A failed load offers a
 * retry. Kind 3 is the only kind; the completion argument is unused.
 */
class DeviceLoader(
    private val request: HandoverStore?,
    private val phase: CheckCause,
    private val activity: DeviceManagerActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        this::run.startCoroutineUninterceptedOrReturn(completion)

    suspend fun run() {
        if (kind != 3) throw IllegalArgumentException("DeviceLoader: no loader for kind $kind")
        try {
            @Suppress("UNCHECKED_CAST")
            val devices = if (request != null) {
                request.loadPendingList() as List<UserDeviceEntity>
            } else {
                SdkInitializer.requireSdk().api.getUserDeviceList() ?: emptyList()
            }
            if (activity.isFinishing || activity.isDestroyed) return
            activity.showDevices(devices)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DeviceManagerActivity.showRetryDialog(activity) { activity.loadDevices(CheckCause.RETRY) }
        }
    }
}
