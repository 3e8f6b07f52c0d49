package app.sync3

import app.coroutines.jvm.SuspendLambda
import app.result.Results
import kotlin.coroutines.Continuation

/**
 * Suspend block that runs the wrapped two-argument suspend function with the receiver it is started
 * on (for withContext, the new scope) and hands back that function's result. Its callers build kind
 * 0 only.
 */
class ShelfDao(
    private val block: Function2<*, *, *>,
    continuation: Continuation<*>?,
    private val kind: Int,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    private var label = 0
    private var receiver: Any? = null

    override fun create(value: Any?, continuation: Continuation<*>?): Continuation<*> {
        val task = ShelfDao(block, continuation, kind)
        task.receiver = value
        return task
    }

    override fun invoke(value: Any?, continuation: Any?): Any? =
        (create(value, continuation as Continuation<*>?) as ShelfDao).invokeSuspend(Unit)

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        return when (label) {
            0 -> {
                Results.throwOnFailure(result)
                label = 1
                val outcome = (block as Function2<Any?, Any?, Any?>).invoke(receiver, this)
                // COROUTINE_SUSPENDED passes through: the block resumes this task when it is done.
                outcome
            }
            1 -> {
                Results.throwOnFailure(result)
                result
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
