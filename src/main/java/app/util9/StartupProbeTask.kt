/*
 * Runs when the app starts. Mode 0 tests the direct connection first and starts CFT only if that
 * test fails. Any other mode starts CFT first, then tests the direct connection and applies a
 * positive result.
 */
package app.util9

import com.pelnetec.talnenia.base.APP

suspend fun runStartupProbe(mode: Int, app: APP) {
    when (mode) {
        0 -> {
            if (CftManager.requestDirectConnectCheck()) {
                CftManager.applyDirectConnectResult(app, true)
                CftManager.log("App 启动时。上次可以直连。这次也可以直连。不做后续的操作", false)
            } else {
                CftManager.log("App 启动时。上次可以直连。这次不能直连。启动 CFT", false)
                CftManager.startCft(app, "App 启动时")
            }
        }
        else -> {
            CftManager.startCft(app, "App 启动时")
            CftManager.log("App 启动时。上次不能直连，先启动了 CFT。现在测试是否可以直连", false)
            if (CftManager.requestDirectConnectCheck()) {
                CftManager.log("App 启动时。上次不能直连。这次可以直连。停止 CFT", false)
                CftManager.applyDirectConnectResult(app, true)
            } else {
                CftManager.log("App 启动时。上次不能直连。这次也不能直连。不做后续的操作", false)
            }
        }
    }
}
