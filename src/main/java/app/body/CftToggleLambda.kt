/*
 * A suspend lambda with three behaviours chosen by variant: 0 yields ResultSuccess of an empty
 * string, 1 yields false, and any other value restarts the CFT proxy through CftManager. invoke
 * builds a fresh instance with create, carrying over the variant, then calls invokeSuspend on it
 * once with a Unit result. The file-level suppression lets the class extend SuspendLambda from the
 * coroutine runtime.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.body

import app.result.ResultSuccess
import app.util9.CftManager
import app.util9.ConnectionState
import com.pelnetec.talnenia.base.APP
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class CftToggleLambda(
    arity: Int,
    val variant: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(arity, completion), Function1<Continuation<Any?>, Any?> {

    /**
     * Each copy keeps the variant and has arity 1, so invoke runs the same branch that the
     * original instance would.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> = when (variant) {
        0 -> CftToggleLambda(1, 0, completion as Continuation<Any?>) as Continuation<Unit>
        1 -> CftToggleLambda(1, 1, completion as Continuation<Any?>) as Continuation<Unit>
        else -> CftToggleLambda(1, 2, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(completion: Continuation<Any?>): Any? = when (variant) {
        0 -> (create(completion) as CftToggleLambda).invokeSuspend(Result.success(Unit))
        1 -> {
            (create(completion) as CftToggleLambda).invokeSuspend(Result.success(Unit))
            // The value from invokeSuspend is dropped and false is returned, which matches what
            // variant 1 yields anyway.
            false
        }
        else -> (create(completion) as CftToggleLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? = when (variant) {
        0 -> ResultSuccess("")
        1 -> false
        else -> {
            // Restart CFT unless it is already starting or the connection is direct
            if (CftManager.status != ConnectionState.CONNECTING &&
                CftManager.status != ConnectionState.DIRECT
            ) {
                // A running proxy is stopped first, so the start below does not overlap an
                // existing one.
                if (CftManager.started) {
                    CftManager.log("使用二维码或切换二维码。CFT 已启动，先停止 CFT", false)
                    CftManager.stopProxyServer()
                }
                // The service is run in both branches, whether or not the proxy is restarted.
                CftManager.service?.run()
                CftManager.log("使用二维码或切换二维码。启动 CFT", false)
                // APP.instance must already be set; if it is null, the !! throws a
                // NullPointerException.
                val app: APP = APP.instance!!
                val ok = CftManager.startProxyServer(app)
                // started is set from the start result, so a failed start leaves it false.
                CftManager.started = ok
            } else {
                CftManager.log(
                    "使用二维码或切换二维码。" +
                        (if (CftManager.status == ConnectionState.CONNECTING)
                            "CFT 正在启动"
                        else
                            "是直连模式") +
                        "，不做后续操作",
                    false
                )
                CftManager.service?.run()
            }
            Unit
        }
    }
}
