package app.scope

import app.diagnostics2.ResultKind
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Handle of one in-flight login attempt. [cancelled] is set when the attempt is cancelled; [finish] ends
 * the attempt once with its outcome (later calls are ignored) and hands it, with the optional details,
 * to [onFinish].
 */
class CompletionHandle(
    private val onFinish: (ResultKind, Any?) -> Unit = { _, _ -> },
) {
    val cancelled = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)

    fun finish(kind: ResultKind = ResultKind.SUCCESS, details: Any? = null) {
        if (finished.compareAndSet(false, true)) onFinish(kind, details)
    }
}
