/*
 * Runnable that starts the source app's signing component for one pending request and decides how
 * that request ends. run confirms the request is still pending under requestKey and registers a
 * one-off launcher whose callback is a ResultHandler. It then posts a 60-second timeout on the
 * manager's main handler, logs and launches. Each kind of launch failure becomes an AuthError
 * passed to manager.completeRequest.
 */
package app.sso

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import java.util.UUID

/** 在宿主页面注册结果回调后拉起来源签名组件，失败时结束对应请求。 */
internal class LaunchTask(
    private val manager: SsoSessionManager,
    private val requestKey: String,
    private val request: OnceResultCallback,
    private val activity: ComponentActivity,
    private val targetPackage: String,
    private val intent: Intent,
) : Runnable {
    override fun run() {
        // Identity comparison: if the request was completed or replaced before this ran, nothing
        // is registered.
        if (manager.pending[requestKey] !== request) return

        // A random UUID in the key gives each launch its own registry entry, so repeated launches
        // never share a callback.
        val launcher = activity.activityResultRegistry.register(
            "wd.sso.source.${UUID.randomUUID()}",
            ActivityResultContracts.StartActivityForResult(),
            ResultHandler(manager, requestKey, request),
        )

        request.launcher = launcher

        // 注册期间请求已结束时，释放刚注册的回调
        if (manager.pending[requestKey] !== request) {
            manager.releaseRequest(request)
            return
        }

        // Stored on request.timeout before posting, it hands the request to completeRequest with a
        // Timeout error 60_000 ms later, which is the 60 seconds named in the message.
        val timeout = Runnable {
            manager.completeRequest(
                requestKey,
                request,
                AuthError(
                    source = AuthErrorSource.SsoTransport,
                    reason = AuthErrorReason.Timeout,
                    message = "等待来源结果超过 60 秒",
                    detail = ""
                )
            )
        }
        request.timeout = timeout
        manager.mainHandler.postDelayed(timeout, 60_000L)

        try {
            // Logging is inside the try, so a failing log call is also caught by the Throwable
            // branch.
            manager.logSink(
                SsoLog.buildStageLog(
                    "launch",
                    "target",
                    targetPackage,
                    action = intent.getStringExtra("action").orEmpty(),
                    result = "started",
                    requestId = requestKey,
                ) + " component=${intent.component?.className}"
            )
            launcher.launch(intent, null)
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException is caught before the Throwable branch, so a missing
            // component reports SourceNotInstalled rather than TransportFailed.
            manager.completeRequest(
                requestKey,
                request,
                AuthError(
                    source = AuthErrorSource.SsoTransport,
                    reason = AuthErrorReason.SourceNotInstalled,
                    message = "来源签名组件不存在",
                    detail = e.javaClass.name,
                    cause = e,
                ),
            )
        } catch (e: SecurityException) {
            // A SecurityException raised when the system blocks the start maps to
            // RuntimeRestricted.
            manager.completeRequest(
                requestKey,
                request,
                AuthError(
                    source = AuthErrorSource.SsoTransport,
                    reason = AuthErrorReason.RuntimeRestricted,
                    message = "系统拒绝启动来源签名组件",
                    detail = e.javaClass.name,
                    cause = e,
                ),
            )
        } catch (t: Throwable) {
            // Only this generic branch logs a failed launch stage; the two specific branches go
            // straight to completeRequest.
            manager.logSink(
                SsoLog.buildStageLog("launch", "target", targetPackage, result = "failed", requestId = requestKey) +
                    " exception=${t.javaClass.simpleName}"
            )
            manager.completeRequest(
                requestKey,
                request,
                AuthError(
                    source = AuthErrorSource.SsoTransport,
                    reason = AuthErrorReason.TransportFailed,
                    message = "启动来源签名组件失败",
                    detail = t.javaClass.name,
                    cause = t,
                ),
            )
        }
    }
}
