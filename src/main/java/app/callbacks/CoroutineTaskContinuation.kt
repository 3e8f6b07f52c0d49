/*
 * Runs one of several non-suspending bodies, picked by the integer state, as a two-argument
 * suspend lambda. invoke casts the receiver to CoroutineScope, gets a fresh copy from create with
 * the same input and state, then runs invokeSuspend on it. invokeSuspend first rethrows any
 * failure in its result, then acts on input according to state, finishing in one call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.callbacks

import app.event.FlagWrapper
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import java.io.InputStream

/**
 * input holds the object the chosen branch works on, with a type that depends on state; state
 * selects both the copy made by create and the body run by invokeSuspend.
 */
class CoroutineTaskContinuation(
    val input: Any?,
    completion: Continuation<Any?>?,
    val state: Int,
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {

    /**
     * Each copy keeps input and state, so a restart runs the same body with the new completion;
     * value is not stored.
     */
    override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit> =
        when (state) {
            3 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    3,
                )

            16 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    16,
                )

            19 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    19,
                )

            22 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    22,
                )

            else ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    29,
                )
        }

    /**
     * value is cast to the receiver type for the state: DispatchItem for 1, Int for 5, Unit for 6,
     * Boolean for 8, and CoroutineScope otherwise. A wrong argument throws ClassCastException
     * before the body runs.
     */
    override fun invoke(
        value: Any?,
        completion: Any?,
    ): Any? =
        when (state) {
            else ->
                (
                    create(
                        value as CoroutineScope,
                        completion as Continuation<*>,
                    ) as CoroutineTaskContinuation
                )
                    .invokeSuspend(Result.success(Unit))
        }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            3 -> {
                result.getOrThrow()
                return Unit
            }

            16 -> {
                result.getOrThrow()
                // Reads the stream to its end and returns all of its bytes as the result; the
                // stream is not closed here.
                return (input as InputStream).readBytes()
            }

            19 -> {
                result.getOrThrow()
                // The event is posted first, so a non-activity input throws ClassCastException
                // only after the post has gone out.
                EventBus.getDefault().post(FlagWrapper(false))
                (input as BindPhoneOrEmailActivity).finish()
                return (Unit)
            }

            22 -> {
                result.getOrThrow()
                (input as Function0<*>).invoke()
                return (Unit)
            }

            else -> throw IllegalArgumentException("CoroutineTaskContinuation state $state")
        }
    }
}
