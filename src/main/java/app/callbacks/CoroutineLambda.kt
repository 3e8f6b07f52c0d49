/*
 * Wraps another suspend lambda in a two-step coroutine state machine whose behaviour depends on
 * kind. Kinds 0 and 1 call the wrapped Function1 with this instance as its continuation. Any other
 * kind runs it through a ShelfDao task inside withContext on the background dispatcher. invoke
 * always goes through create, which builds a fresh instance with the same kind and block, so each
 * call has its own label; a resume while label is neither 0 nor 1 throws IllegalStateException.
 */
package app.callbacks

import kotlin.coroutines.Continuation

import app.coroutines.CoroutineDelays
import kotlinx.coroutines.CoroutineScope
import app.coroutines.intrinsics.CoroutineSingletons
import app.coroutines.jvm.SuspendLambda
import app.dispatchers.AppDispatchers
import app.result.Results
import app.vault.UserScope
import app.sync3.ShelfDao

// Suspend lambda whose body is selected by [kind]; [block] is the wrapped suspend function.
class CoroutineLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Two-argument form; it always yields kind 2, which runs the block on the background
     * dispatcher.
     */
    constructor(function: Function2<*, *, *>, continuation: Continuation<*>?) : super(2, continuation) {
        this.kind = 2
        this.block = function as SuspendLambda
    }

    /**
     * 0 before the first step, 1 once the block has been started; any other value makes
     * invokeSuspend throw.
     */
    var label: Int = 0
    val kind: Int
    val block: SuspendLambda

    /**
     * Both branches cast the same way, so for every kind a function that is not a SuspendLambda
     * fails here.
     */
    constructor(kind: Int, function: Function1<*, *>, continuation: Continuation<*>?) : super(2, continuation) {
        this.kind = kind
        when (kind) {
            1 -> {
                this.block = function as SuspendLambda
            }
            else -> {
                this.block = function as SuspendLambda
            }
        }
    }

    /**
     * value is not used; the new instance copies kind and block and starts with label 0.
     */
    override fun create(value: Any?, continuation: Continuation<*>?): Continuation<*> {
        return when (kind) {
            0 -> CoroutineLambda(0, block as Function1<*, *>, continuation)
            1 -> CoroutineLambda(1, block as Function1<*, *>, continuation)
            else -> CoroutineLambda(block as Function2<*, *, *>, continuation)
        }
    }

    /**
     * Each call starts a new run through create; continuation receives the result.
     */
    override fun invoke(value: Any?, continuation: Any?): Any? {
        return when (kind) {
            0 -> (create(value as CoroutineScope, continuation as Continuation<*>?) as CoroutineLambda).invokeSuspend(
                Unit
            )
            1 -> (create(value as UserScope, continuation as Continuation<*>?) as CoroutineLambda).invokeSuspend(
                Unit
            )
            else -> (create(value as CoroutineScope, continuation as Continuation<*>?) as CoroutineLambda).invokeSuspend(
                Unit
            )
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                val coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    this.label = 1
                    @Suppress("UNCHECKED_CAST")
                    if ((block as Function1<Any?, Any?>).invoke(this) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                }
                return Unit
            }
            1 -> {
                val coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                var obj: Any? = result
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(obj)
                } else {
                    Results.throwOnFailure(obj)
                    this.label = 1
                    @Suppress("UNCHECKED_CAST")
                    obj = (block as Function1<Any?, Any?>).invoke(this)
                    if (obj === coroutine_suspended) {
                        obj = coroutine_suspended
                    }
                }
                return obj
            }
            else -> {
                val coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                var obj: Any? = result
                if (this.label != 0) {
                    if (this.label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    Results.throwOnFailure(obj)
                } else {
                    Results.throwOnFailure(obj)
                    // Runs a ShelfDao task built from block on the background dispatcher; label is
                    // set to 1 before the call so that a resume is treated as step 1.
                    val dispatchers = AppDispatchers.background
                    val task =
                        ShelfDao(block as Function2<*, *, *>, null, 0)
                    this.label = 1
                    obj = CoroutineDelays.withContext(dispatchers, task, this)
                    if (obj === coroutine_suspended) {
                        obj = coroutine_suspended
                    }
                }
                return obj
            }
        }
    }
}
