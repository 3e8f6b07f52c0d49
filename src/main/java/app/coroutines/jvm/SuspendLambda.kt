package app.coroutines.jvm

import app.result.Results
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Base of the app's hand-written suspend lambdas (Kotlin's own base class is internal to the
 * standard library). A subclass builds a fresh instance per call in [create], runs its body in
 * [invokeSuspend], and is resumed with the raw result of the call it waited on: the value, or the
 * failure that [Results.throwOnFailure] rethrows. When the body finishes without suspending, its
 * outcome goes to the completion. A resume whose context has a dispatcher that asks for a dispatch
 * runs on that dispatcher, so the body carries on where it was started.
 */
abstract class SuspendLambda(
    val arity: Int,
    completion: Continuation<*>?,
) : Continuation<Any?>, java.io.Serializable {

    @Suppress("UNCHECKED_CAST")
    val completion: Continuation<Any?>? = completion as Continuation<Any?>?

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    open fun create(value: Any?, continuation: Continuation<*>?): Continuation<*> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    protected abstract fun invokeSuspend(result: Any?): Any?

    final override fun resumeWith(result: Result<Any?>) {
        val raw = result.fold({ it }, { Results.failure(it) })
        val ctx = context
        val interceptor = ctx[ContinuationInterceptor]
        if (interceptor is CoroutineDispatcher && interceptor.isDispatchNeeded(ctx)) {
            interceptor.dispatch(ctx, Runnable { resumeHere(raw) })
        } else {
            resumeHere(raw)
        }
    }

    private fun resumeHere(result: Any?) {
        var current = this
        var param = result
        while (true) {
            val next = current.completion
                ?: throw IllegalStateException("Trying to resume a coroutine without completion")
            var failure: Throwable? = null
            var outcome: Any? = null
            try {
                outcome = current.invokeSuspend(param)
                if (outcome === COROUTINE_SUSPENDED) return
            } catch (e: Throwable) {
                failure = e
            }
            if (next is SuspendLambda) {
                // A chain of these lambdas unwinds in this loop rather than by recursion.
                current = next
                param = if (failure != null) Results.failure(failure) else outcome
            } else {
                next.resumeWith(if (failure != null) Result.failure(failure) else Result.success(outcome))
                return
            }
        }
    }

    override fun toString(): String = "Continuation at " + javaClass.name
}
