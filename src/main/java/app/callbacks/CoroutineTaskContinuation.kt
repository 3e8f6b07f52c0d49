@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.callbacks

import app.archive.PrefetchTaskB
import app.archive.PrefetchTaskD
import app.coroutine.PublicationSource
import app.event.FlagWrapper
import app.reader3.PageCacheService
import app.resource.StreamResource
import app.shelf.StartupCoroutine
import app.telemetry.AppSession
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * One suspend lambda class serves many unrelated tasks. `state` selects the body that
 * invokeSuspend runs, and `input` is the object that body casts. A new task needs the same number
 * in create, in invokeSuspend, and in invoke when its receiver type differs.
 */
class CoroutineTaskContinuation(
    val input: Any?,
    completion: Continuation<Any?>?,
    val state: Int,
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {

    /**
     * The new instance keeps input and state and is bound to the caller's completion. `value` is
     * dropped, because every body reads only input. Any state above 28 becomes 29, which
     * invokeSuspend handles in its else branch.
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

            5 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    5,
                )

            9 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    9,
                )

            10 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    10,
                )

            12 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    12,
                )

            13 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    13,
                )

            15 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    15,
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

            24 ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    24,
                )

            else ->
                CoroutineTaskContinuation(
                    input,
                    completion as Continuation<Any?>,
                    29,
                )
        }

    /**
     * p1 is cast to the receiver type for the state: DispatchItem for 1, Int for 5, Unit for 6,
     * Boolean for 8, and CoroutineScope otherwise. A wrong argument throws ClassCastException
     * before the body runs.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (state) {
            5 ->
                (
                    create(
                        (p1 as Number).toInt(),
                        p2 as Continuation<*>,
                    ) as CoroutineTaskContinuation
                )
                    .invokeSuspend(Result.success(Unit))

            else ->
                (
                    create(
                        p1 as CoroutineScope,
                        p2 as Continuation<*>,
                    ) as CoroutineTaskContinuation
                )
                    .invokeSuspend(Result.success(Unit))
        }

    /**
     * Each body first calls getOrThrow, so a failure passed in on resumption is rethrown and the
     * body never runs. No body suspends, so each returns its final value directly.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            3 -> {
                result.getOrThrow()
                return Unit
            }

            5 -> {
                result.getOrThrow()
                (input as PublicationSource).refresh()
                return (Unit)
            }

            10 -> {
                result.getOrThrow()
                ((input as PrefetchTaskB).zipFile as ZipFile).close()
                return (Unit)
            }

            13 -> {
                result.getOrThrow()
                try {
                    (input as PrefetchTaskD).closeable.close()
                    return (Unit)
                } catch (e: Exception) {
                    Timber.e(e)
                    return Unit
                }
            }

            15 ->
                {
                    result.getOrThrow()
                    val session = (
                        (input as android.support.v4.media.session.r).b as AppSession
                    ).nativeHandle()
                    return io.github.zentelin.krdb.internal.interop.w_2.b(session)
                }

            16 -> {
                result.getOrThrow()
                return (input as InputStream).readBytes()
            }

            19 -> {
                result.getOrThrow()
                EventBus.getDefault().post(FlagWrapper(false))
                (input as BindPhoneOrEmailActivity).finish()
                return (Unit)
            }

            22 -> {
                result.getOrThrow()
                (input as Function0<*>).invoke()
                return (Unit)
            }

            24 -> {
                result.getOrThrow()
                val toRemove = input as PageCacheService
                for (entry in toRemove.cache.values) {
                    // Each entry runs in GlobalScope, so the work is not tied to the caller's
                    // scope and this body returns without waiting for it.
                    GlobalScope.launch(block = StartupCoroutine(entry, null))
                }
                return (Unit)
            }

            else -> {
                result.getOrThrow()
                val source8 = (input as StreamResource).stream
                // use closes the stream even when readBytes throws.
                val bytes = source8.use { it.readBytes() }
                return bytes
            }
        }
    }
}
