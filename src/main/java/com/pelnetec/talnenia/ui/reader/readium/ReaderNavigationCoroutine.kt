/*
 * Provides suspend helpers for the reader and the store: waiting for a navigator to reach a new
 * location and logging the result, running a guarded scroll animation that settles a job queue,
 * opening a web checkout after checking the activity and purchase, and running a decay fling that
 * returns the velocity left over. The class has no fields, so the functions share no state and
 * work only on their arguments.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Intent
import android.net.Uri
import app.analytics.TaggedAction
import callbacks.PriorityTask
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import config.AnimationConfig
import app.config.AnimationState
import app.config.ScrollAnimationState
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import direction.Locator
import geometry.PackedValue
import app.holder.ReaderSupport
import androidx.compose.foundation.MutatePriority as InputPriority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeoutOrNull
import motion.MotionDefaults
import motion.MotionRequest
import motion.Velocity2D
import app.alipay.PurchaseSnapshot
import scroll.ScrollController
import app.store.Links
import app.store.ProductTarget
import ui.toast.ToastUtils
import unit.Velocity
import util.CoroutineIntrinsics
import java.util.concurrent.CancellationException
import kotlin.math.abs

class ReaderNavigationCoroutine {

    suspend fun navigateAndReport(
        navigator: ReadiumHost,
        target: Locator,
        origin: Locator,
        context: DiagnosticContext,
        startTime: Long
    ) {
        val locatorFlow = navigator.locatorFlow
        // wait up to five seconds for the navigator to report the new location
        val jumped = withTimeoutOrNull(5_000) {
            locatorFlow
                .filter { current ->
                    when {
                        // Any locator other than the origin counts as arrival. When the current
                        // locator still equals the origin, it is accepted only if target and
                        // origin share an href and the current position matches the target
                        // position.
                        current != origin -> true
                        target.href.toString() == origin.href.toString() ->
                            current.locations.position == target.locations.position
                        else -> false
                    }
                }
                .firstOrNull()
        }

        // This is read after the wait, so the log shows where the navigator actually ended up,
        // even when the wait timed out.
        val location = navigator.locatorFlow.value
        LoggerHolder.instance.captureWithContext(
            "reader.navigation.result",
            context,
            TaggedAction(jumped, target, location, origin, startTime)
        )
    }

    suspend fun runGuardedAnimation(
        scope: CoroutineScope,
        state: ScrollAnimationState,
        animation: AnimationState,
        config: AnimationConfig,
        startTime: Long
    ) {
        val jobs = state.queue
        val animationJob = scope.coroutineContext.job
        var failure: CancellationException? = null
        try {
            state.working = true
            state.scroller.scroll(
                InputPriority.Default,
                PriorityTask(animation, state, config, startTime, animationJob)
            )
            // Queued jobs are resumed only when the scroll returns normally.
            jobs.resumeAll()
        } catch (error: CancellationException) {
            // A cancellation is held until cleanup has run and is then rethrown. Any other
            // exception skips this, so cancelAll receives null.
            failure = error
        } finally {
            // The working flag is cleared before the queue is cancelled, and active is cleared
            // last.
            state.working = false
            jobs.cancelAll(failure)
            state.active = false
        }
        failure?.let { throw it }
    }

    suspend fun confirmWebPurchase(
        pendingLinks: Deferred<Links?>?,
        fallbackLinks: Links,
        activity: OrderConfirmActivity,
        purchase: PurchaseSnapshot?,
        productTarget: Long
    ) {
        // Falls back to fallbackLinks when there is no deferred or when it yields null.
        val links = pendingLinks?.await() ?: fallbackLinks
        // Each guard returns silently, before anything is persisted or launched.
        if (!activity.checkoutOwner.checkoutCurrent()) return
        if (purchase != null && !purchase.isActive()) return
        if (activity.isFinishing || activity.isDestroyed) return
        // Persisting is attempted only when a purchase exists. A false result aborts the launch.
        if (purchase != null && !activity.tryPersistWebTarget(
                ProductTarget(productTarget),
                purchase
            )
        ) return

        val url = links.url
        // An empty url ends the call with no message.
        if (url.isNotEmpty()) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                ToastUtils.showLongToast(R.string.access_errors)
            }
        }
    }

    suspend fun fling(
        host: ReaderSupport,
        source: ScrollController,
        velocity: Long
    ): Velocity {
        // If neither component exceeds 1 in magnitude, the input is returned unchanged, for
        // example (0.5, -1.0). NaN components also take this path.
        if (!(abs(Velocity.x(velocity)) > 1f) && !(abs(Velocity.y(velocity)) > 1f)) {
            return Velocity(velocity)
        }

        // remaining velocity, both components packed as raw float bits
        var velocityLeft = (Velocity.x(velocity).toRawBits().toLong() shl 32) or
            (Velocity.y(velocity).toRawBits().toLong() and 0xffffffffL)
        // Starts at 0 to match the PackedValue(0L) start, so the first frame scrolls from 0 to the
        // first value.
        var lastValue = 0L
        var stopped = false
        val animation = MotionRequest(
            MotionDefaults.offsetConverter,
            PackedValue(0L),
            Velocity2D(Velocity.x(velocity), Velocity.y(velocity))
        )
        try {
            MotionDefaults.animateDecay(animation, host.decaySpec, false) {
                // scroll by the distance covered since the previous frame
                val current = value.packed
                // A false result means the controller did not consume the scroll, so the animation
                // is cancelled early.
                val consumed = source.scrollBy(host, lastValue, current)
                lastValue = current
                // Records the animation's current velocity after each frame.
                velocityLeft = this.velocity.packed
                if (!consumed) {
                    stopped = true
                    cancelAnimation()
                }
            }
        } catch (e: CancellationException) {
            // On cancellation, the velocity is read from the request and the exception is
            // swallowed, so the fling returns normally.
            velocityLeft = animation.velocity.packed
        }

        // The high 32 bits unpack to x and the low 32 bits to y.
        return Velocity(
            CoroutineIntrinsics.combineFloats(
                Float.fromBits((velocityLeft shr 32).toInt()),
                Float.fromBits((velocityLeft and 0xffffffffL).toInt())
            )
        )
    }
}
