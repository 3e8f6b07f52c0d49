/*
 * Decides whether to connect directly, keep the proxy or start the proxy, based on a
 * direct-connect result and on whether CftManager has started, and logs that choice. On a
 * foreground event the CFT configuration is restarted at most once per local calendar day. When
 * that restart happens, the rest of the decision is skipped.
 */
package app.util9

import app.util9.ProxyMode as AvailabilityStatus
import app.prefs.PreferenceEditor
import com.pelnetec.talnenia.base.APP
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun proxyDecision(connectByThisApp: Boolean, event: NetworkEvent) {
    val app = APP.instance!!
    val cftRunning = CftManager.started
    // A direct-connect result takes priority over a running CFT; otherwise a CFT that is running
    // is kept and one that is stopped is started.
    val availableStatus = if (connectByThisApp) {
        AvailabilityStatus.USE_DIRECT
    } else if (cftRunning) {
        AvailabilityStatus.KEEP_PROXY
    } else {
        AvailabilityStatus.START_PROXY
    }
    CftManager.log(
        "检查是否可以直连，来源：${event.id}。${if (connectByThisApp) { "可以直连" } else { "不能直连" }}，处理：$availableStatus",
        false)
    when (availableStatus) {
        AvailabilityStatus.START_PROXY, AvailabilityStatus.KEEP_PROXY -> {
            if (event == NetworkEvent.FOREGROUND) {
                // 每天首次切到前台时重新加载 CFT 配置
                val lastReloadingTime = PreferenceEditor.getInstance().getString("LastCFTConfigReloadingTime", "")
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                // Today's date is saved before the comparison, so only the first foreground event
                // of each yyyy-MM-dd day calls startCft.
                PreferenceEditor.getInstance().editor.putString("LastCFTConfigReloadingTime", today)
                PreferenceEditor.getInstance().save()
                if (today != lastReloadingTime) {
                    CftManager.startCft(app, "App 从后台切到前台时")
                    return
                }
            }
            // KEEP_PROXY takes no further action; only START_PROXY records that the direct check
            // failed.
            if (availableStatus == AvailabilityStatus.START_PROXY) {
                CftManager.applyDirectConnectResult(app, false)
            }
        }

        AvailabilityStatus.USE_DIRECT -> CftManager.applyDirectConnectResult(app, true)
    }
}
