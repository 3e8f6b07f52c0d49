/*
 * Turns a one-argument call into writes on an event map, with the body chosen by kind. Kind 0
 * casts the argument to a mutable map and fills in theme, background, result id and elapsed
 * milliseconds, then returns Unit. Any other kind throws IllegalArgumentException.
 */
package app.analytics

import app.diagnostics2.ResultKind
import app.dialog.DialogResultCallback
import kotlin.jvm.functions.Function1

/**
 * `Function1` whose body is selected by [kind]; each case reads the five captured values.
 */
class LambdaDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Arguments are reordered: u becomes third (the failure stage), e becomes fourth and f becomes
     * fifth.
     */
    constructor(s: String?, t: String?, e: Any?, f: Any?, u: String?, kind: Int) : this(s, t, u, e, f, kind)

    @Suppress("CyclomaticComplexMethod", "LongMethod", "UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                val theme = first as String?
                val background = second as String?
                val result = fourth as ResultKind
                val elapsedSource = fifth as DialogResultCallback
                val failureStage = third as String?
                (p1 as MutableMap<String, Any?>).apply {
                    put("e_theme", theme)
                    put("e_background", background)
                    put("e_result", result.id)
                    // Elapsed time is read when invoke runs, not when the dispatcher is built.
                    put("n_elapsed_ms", elapsedSource.elapsedMillis())
                    // Only a FAILURE result adds e_error; a null stage falls back to
                    // "render#export".
                    if (result == ResultKind.FAILURE) put("e_error", failureStage ?: "render#export")
                }
                Unit
            }
            // The other kinds wait in LambdaDispatcherPending.kt.
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
}
