package app.core2

import androidx.lifecycle.lifecycleScope
import app.tracing.CheckCause
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import ui.toast.ToastUtils

/**
 * An item action of a list that runs one request at a time: taps while the previous one runs are
 * ignored. Kind 2 is the device manager's unbind: the tapped device is removed from the account
 * (with the pending login's token in a login flow, else through the signed-in session) and the
 * list is loaded again.
 */
class GuardedAction(private val kind: Int, private val target: Any?) : (Any?) -> Unit {

    @Volatile
    private var running = false

    override fun invoke(item: Any?) {
        when (kind) {
            2 -> unbindDevice(target as DeviceManagerActivity, item as UserDeviceEntity)
            else -> throw IllegalArgumentException("GuardedAction: no action for kind $kind")
        }
    }

    private fun unbindDevice(activity: DeviceManagerActivity, device: UserDeviceEntity) {
        if (running) return
        val deviceId = device.deviceId ?: return
        running = true
        activity.lifecycleScope.launch(ErrorReporter2.dispatcher) {
            try {
                val pending = activity.pendingRequest()
                if (pending != null) {
                    pending.reportLogin(deviceId)
                } else {
                    SdkInitializer.requireSdk().api.deleteUserDevice(deviceId)
                }
                activity.loadDevices(CheckCause.RETRY)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.show(e.message)
            } finally {
                running = false
            }
        }
    }
}
