/*
 * Starts, cancels and inspects sync work held in SyncDataService.stateHolder. startSync registers
 * the owner in pendingOwners under a fresh request id. It then either starts the foreground
 * service with that id in the intent or sends the id to the background sync path. Every access to
 * pendingOwners and requestScopes here happens under stateHolder.lock.
 */
package app.sync

import android.content.Context
import android.content.Intent
import android.os.Build
import v9.Logger2
import app.compat.startForegroundServiceCompat
import app.util9.AppUtil
import app.tts4.SdkInitializer
import app.tts4.ErrorReporter2
import app.vault.UserScope
import com.pelnetec.talnenia.ui.service.SyncDataService
import java.util.UUID

object SyncLauncher {

    /**
     * 取消所有前台同步任务，并清空尚未被 [SyncDataService] 取走的 owner 登记。
     */
    fun cancelAll() {
        SyncDataService.stateHolder.run {
            // Job keys are copied inside the lock and cancelled after it is released, so
            // cancellation runs without holding the lock.
            val jobs = synchronized(lock) {
                // After this, a request id that the service has not yet taken no longer finds its
                // owner.
                pendingOwners.clear()
                requestScopes.keys.toList()
            }
            jobs.forEach { it.cancel(null) }
        }
    }

    /**
     * 把单个同步请求交给后台同步协程执行。
     */
    fun enqueueRequest(syncRequestId: String) {
        SyncDataService.stateHolder.launchBackgroundSync(syncRequestId)
    }

    /** The sync service took a request (logged; the owner is taken when its job starts). */
    fun onRequestReceived() {
        Logger2.log("[SYNC] 同步服务收到请求")
    }

    /**
     * 判断前台服务是否仍有未完成的同步任务。
     */
    fun hasActiveTasks(): Boolean {
        val helper = SyncDataService.stateHolder
        return synchronized(helper.lock) {
            // For example, one completed job and one running job give true, while only completed
            // or cancelled jobs give false. An empty map also gives false.
            helper.requestScopes.keys.any { deferred ->
                // 未完成且未取消视为仍有 active task；其余（done / cancelled）不计入。
                !(deferred.isCompleted || deferred.isCancelled)
            }
        }
    }

    /**
     * 启动同步服务（前台服务优先，失败后降级后台）。
     *
     * - 每次入口都生成 syncRequestId，并把 owner 登记在该 id 下，Service 侧通过 intent 取回。
     * - API 31+ 且应用不在前台时不启动前台服务，直接走后台同步。
     * - 启动前台服务抛出异常时上报并降级为后台同步。
     */
    fun startSync(context: Context, owner: UserScope) {
        // This check runs before registration, so if it throws, no id is left in pendingOwners.
        owner.ensureCurrent()
        val state = SyncDataService.stateHolder
        // The random UUID keys the owner, and the service reads the same id back from the intent
        // extra.
        val syncRequestId = synchronized(state.lock) {
            val id = UUID.randomUUID().toString()
            state.pendingOwners[id] = owner
            id
        }

        val intent = Intent(context, SyncDataService::class.java)
        intent.putExtra("syncRequestId", syncRequestId)
        // A value greater than R means API 31 or higher.
        val isSystemRestrictedToBackground = Build.VERSION.SDK_INT > Build.VERSION_CODES.R
        // If the foreground check itself throws, the app is treated as being in the foreground,
        // and the service start is attempted.
        val isAppForeground = runCatching { AppUtil.isAppInForeground() }.getOrElse { true }
        if (isSystemRestrictedToBackground && !isAppForeground) {
            Logger2.log("[SYNC] app 已在后台，跳过前台服务启动，改为后台同步")
            enqueueRequest(syncRequestId)
            return
        }
        // On any exception, the error is reported and the same id goes to the background path, so
        // the registered owner is still used.
        try {
            context.startForegroundServiceCompat(intent)
        } catch (e: Exception) {
            ErrorReporter2.reportError(e)
            enqueueRequest(syncRequestId)
        }
    }

    /**
     * 停止或重新发起同步。
     *
     * - [stop] 为 true：取消所有未完成的同步任务，再停止前台服务。
     * - [stop] 为 false：以当前用户重新启动同步。
     */
    fun stopSync(context: Context, stop: Boolean) {
        // When stop is false, sync restarts with the SDK account's current owner instead of
        // stopping.
        if (!stop) {
            startSync(context, SdkInitializer.requireSdk().account.currentOwner())
            return
        }
        // Jobs are cancelled before the service is stopped.
        cancelAll()
        context.stopService(Intent(context, SyncDataService::class.java))
    }
}
