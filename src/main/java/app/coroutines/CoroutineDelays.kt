package app.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Coroutine helpers over kotlinx.coroutines, callable from Java and from hand-written state machines
 * (those pass their continuation themselves).
 */
object CoroutineDelays {

    /** A new scope on the main thread whose children fail independently. */
    @JvmStatic
    fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Starts [block] in [scope]. Bit 1 of [defaults] leaves the context out, bit 2 the start mode,
     * as a null [context] or [start] does.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        start: CoroutineStart? = null,
        block: Function2<*, *, *>,
        defaults: Int = 0,
    ): Job {
        val ctx = if (defaults and 1 != 0 || context == null) EmptyCoroutineContext else context
        val mode = if (defaults and 2 != 0 || start == null) CoroutineStart.DEFAULT else start
        return scope.launch(ctx, mode, block as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Runs [block] in [context] for the caller whose continuation is [completion]; returns its
     * result, or COROUTINE_SUSPENDED when [completion] is resumed later.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: Function2<*, *, *>, completion: Continuation<*>): Any? {
        val body = block as suspend CoroutineScope.() -> Any?
        val call: suspend () -> Any? = { kotlinx.coroutines.withContext(context, body) }
        return call.startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
    }

    @JvmStatic
    suspend fun <R> coroutineScope(block: suspend CoroutineScope.() -> R): R = kotlinx.coroutines.coroutineScope(block)

    @JvmStatic
    suspend fun join(job: Job) = job.join()

    @JvmStatic
    suspend fun delay(timeMillis: Long) = kotlinx.coroutines.delay(timeMillis)

    /**
     * [delay] for the caller whose continuation is [completion]; returns Unit, or
     * COROUTINE_SUSPENDED when [completion] is resumed after the delay.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun startDelay(timeMillis: Long, completion: Continuation<*>): Any? {
        val call: suspend () -> Unit = { kotlinx.coroutines.delay(timeMillis) }
        return call.startCoroutineUninterceptedOrReturn(completion as Continuation<Unit>)
    }
}
