package app.config

import android.content.res.AssetManager
import android.os.Build
import android.text.TextUtils
import android.view.ViewConfiguration
import animation.AnimationStates
import extensions.Extensions
import geometry.Vector
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.Executor
import json.JsonUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import metadata.StringTable
import metadata.VersionRequirementTable
import motion.AxisVelocityTracker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import packing.VectorPacking
import pointer.PointerBatch
import pointer.PointerChange
import profiles.ProfileDiagnostics
import profiles.ProfileVersion
import proto.TypeParameter
import tasks.ResultRunnable
import tracking.VelocityPair
import types.TypeTable
import units.PackedVelocity
import units.PixelDensity
import wheel.WheelConfig

/**
 * Members of ClientConfig that nothing in the app builds: no constructor call makes the
 * type-parameter context, the wheel scrolling or the profile writer. Moved out unchanged: they need
 * kotlin-reflect's, Compose's and androidx.profileinstaller's internals (StringTable, TypeTable,
 * ScrollLogic, WheelConfig, ProfileVersion ...), which exist nowhere here.
 */
private class ClientConfigPending {
    private var clientApiUrl: Any? = null
    private var environment: Any? = null
    private var merchantId: Any? = null
    private var paypalEnabled: Boolean = false
    private var currencyIsoCode: Any? = null
    private var displayName: Any? = null
    private var challenges: Any? = null
    private var rawConfig: Any? = null
    /**
     * Backs the type-parameter context. The tables take the first three slots, the parent goes
     * into currencyIsoCode and the extensions into displayName. challenges starts as an empty
     * name-to-id map that withTypeParameters fills.
     */
    constructor(
        strings: StringTable,
        types: TypeTable,
        versionRequirements: VersionRequirementTable,
        paypalEnabled: Boolean,
        parent: ClientConfig? = null,
        contextExtensions: List<Any?> = emptyList()
    ) {
        clientApiUrl = strings
        environment = types
        merchantId = versionRequirements
        this.paypalEnabled = paypalEnabled
        currencyIsoCode = parent
        displayName = contextExtensions
        challenges = LinkedHashMap<Int, Int>()
        rawConfig = Extensions.all()
    }

    /**
     * Scroll setup. clientApiUrl holds the logic, environment the wheel config, merchantId the
     * stop callback and currencyIsoCode the density. The channel is unlimited, so trySend fails
     * only on a closed channel. rawConfig holds the x and y trackers.
     */
    constructor(logic: ScrollLogic, wheelConfig: WheelConfig, onScrollStopped: ScrollStopCallback, density: PixelDensity) {
        clientApiUrl = logic
        environment = wheelConfig
        merchantId = onScrollStopped
        currencyIsoCode = density
        displayName = Channel<ScrollDelta>(Channel.UNLIMITED)
        rawConfig = VelocityPair(7)
    }

    constructor(manager: AssetManager, executor: Executor, diagnostics: ProfileDiagnostics, name: String, profileFile: File) {
        paypalEnabled = false
        clientApiUrl = executor
        environment = diagnostics
        displayName = name
        currencyIsoCode = profileFile
        // Levels 29 and 30 share sdk28's version, and anything below 24 leaves merchantId null.
        val sdkLevel = Build.VERSION.SDK_INT
        merchantId = if (sdkLevel >= 31) {
            ProfileVersion.sdk31
        } else if (sdkLevel == 24 || sdkLevel == 25) {
            ProfileVersion.sdk24
        } else if (sdkLevel == 26) {
            ProfileVersion.sdk26
        } else if (sdkLevel == 27) {
            ProfileVersion.sdk27
        } else if (sdkLevel == 28 || sdkLevel == 29 || sdkLevel == 30) {
            ProfileVersion.sdk28
        } else {
            null
        }
    }

    /**
     * Tracks the given delta and every queued delta, merges them into one target and scrolls it.
     * It then reports a fling velocity through the stop callback.
     */
    suspend fun dispatchScroll(logic: ScrollLogic, delta: ScrollDelta, speed: Float, limit: Float) {
        var current = delta
        trackVelocity(delta)
        val pending = drainPending(displayName as Channel<ScrollDelta>)
        if (pending != null) {
            trackVelocity(pending)
            current = current.merge(pending)
        }
        var target = logic.offsetToFloat(logic.reverseOffset(current.offset))
        // A zero target returns before scrolling, so the stop callback is not invoked.
        if (ScrollMath.isZero(target)) {
            return
        }
        var animationState = AnimationStates.create(0.0f, 0.0f, 30)

        // Waits up to the given time for the next queued delta and makes it the new scroll target.
        suspend fun awaitNext(timeoutMillis: Long): Boolean {
            // A negative timeout means no waiting at all.
            if (timeoutMillis < 0L) {
                return false
            }
            val next = withTimeoutOrNull(timeoutMillis) {
                (displayName as Channel<ScrollDelta>).receive()
            }
            if (next == null) {
                return false
            }
            val immediate = current.immediate
            val offset = next.offset
            val time = next.timeMillis
            // The received delta replaces the current one instead of merging into it. Only the
            // immediate flag carries over.
            current = ScrollDelta(offset, time, immediate)
            target = logic.axisDelta(logic.reverseOffset(offset))
            // Each new target restarts the animation state.
            animationState = AnimationStates.create(0.0f, 0.0f, 30)
            trackVelocity(next)
            return !ScrollMath.isZero(target)
        }

        runScroll(logic) {
            do {
                // scrollBy returns the consumed amount, so target keeps only the part not yet
                // scrolled.
                target -= this@ClientConfigPending.scrollBy(this, target)
            } while (awaitNext(0L))
        }

        // Velocity is read only after every delta of this dispatch has been tracked.
        val trackers = rawConfig as VelocityPair
        var velocity = VectorPacking.pack(
            (trackers.xTracker as AxisVelocityTracker).velocity(Float.MAX_VALUE),
            (trackers.yTracker as AxisVelocityTracker).velocity(Float.MAX_VALUE)
        )
        if (velocity == 0L) {
            // No tracked velocity: derive one from the remaining target, capped by the limit.
            val limited = Math.min(Math.abs(target) / 100, limit)
            val flingSpeed = logic.reverse(Math.signum(target)) * limited * 1000
            // A fully consumed target gives a sign of 0 and so a velocity of 0.
            velocity = if (flingSpeed == 0.0f) {
                0L
            } else if (logic.orientation == Axis.Horizontal) {
                VectorPacking.pack(flingSpeed, 0.0f)
            } else {
                VectorPacking.pack(0.0f, flingSpeed)
            }
        }
        (merchantId as ScrollStopCallback).invoke(PackedVelocity(velocity))
    }

    /**
     * reverse is applied on the way in and on the way out, so the returned consumed amount uses
     * the caller's sign convention.
     */
    fun scrollBy(session: ScrollSession, delta: Float): Float {
        val logic = clientApiUrl as ScrollLogic
        val offset = logic.floatToOffset(logic.reverse(delta))
        val sessionLogic = session.logic
        return logic.offsetToFloat(logic.reverseOffset(sessionLogic.performScroll(sessionLogic.nestedScope, offset, 1)))
    }

    /**
     * A child's own entry shadows its parent's. The result is null only when no context in the
     * parent chain maps the name.
     */
    fun typeParameterId(name: Int): Int? {
        val id = (challenges as LinkedHashMap<Int, Int>)[name]
        if (id == null) {
            val parent = currencyIsoCode as ClientConfig?
            if (parent != null) {
                return parent.typeParameterId(name)
            }
            return null
        }
        return id
    }

    fun onWheelEvent(event: PointerBatch): Boolean {
        val wheelConfig = environment as WheelConfig
        val density = currencyIsoCode as PixelDensity
        val viewConfiguration = wheelConfig.viewConfiguration as ViewConfiguration
        val sdkLevel = Build.VERSION.SDK_INT
        // Levels 27 and up use the view configuration's factors; older levels use a fixed 64 dp.
        // Both factors are negated.
        val verticalFactor = -(if (sdkLevel > 26) ScrollFactors.vertical(viewConfiguration) else density.dpToPx(64))
        val horizontalFactor = -(if (sdkLevel > 26) ScrollFactors.horizontal(viewConfiguration) else density.dpToPx(64))
        val changes = event.changes as List<PointerChange>
        var total = 0L
        for (index in 0 until changes.size) {
            // All pointer changes in the batch are summed into one packed x/y offset.
            total = Vector.plus(total, changes[index].scrollDelta)
        }
        // The packed offset holds x in the high and y in the low 32 bits.
        val scaledX = Float.fromBits((total shr 32).toInt()) * horizontalFactor
        val scaledY = Float.fromBits((total and 0xffffffffL).toInt()) * verticalFactor
        // The low half is masked so that y's sign-extended bits cannot overwrite x in the high
        // half.
        val scaled = (scaledX.toRawBits().toLong() shl 32) or (scaledY.toRawBits().toLong() and 0xffffffffL)
        val logic = clientApiUrl as ScrollLogic
        val delta = logic.axisDelta(logic.reverseOffset(scaled))
        // A zero delta, or one pointing where the state cannot move, is never queued.
        val canScroll = if (delta != 0.0f) {
            if (delta > 0.0f) logic.state.canScrollForward() else logic.state.canScrollBackward()
        } else {
            false
        }
        if (canScroll) {
            return (displayName as Channel<ScrollDelta>)
                .trySend(ScrollDelta(scaled, changes.first().uptimeMillis, false))
                .isSuccess
        }
        // When nothing was queued, the event counts as consumed only while runScroll has a scroll
        // in progress.
        return paypalEnabled
    }

    @Throws(IOException::class)
    fun openAssetStream(manager: AssetManager, name: String): FileInputStream? {
        try {
            return manager.openFd(name).createInputStream()
        } catch (e: FileNotFoundException) {
            val message = e.message
            if (message != null && message.contains("compressed")) {
                (environment as ProfileDiagnostics).reportCompressed()
            }
            return null
        }
    }

    /**
     * The result is delivered on the executor, not on the calling thread.
     */
    fun postResult(code: Int, data: Serializable?) {
        (clientApiUrl as Executor).execute(ResultRunnable(this, code, data, 2))
    }

    /**
     * The same packing is used here: x in the high 32 bits and y in the low 32 bits.
     */
    fun trackVelocity(delta: ScrollDelta) {
        val trackers = rawConfig as VelocityPair
        val time = delta.timeMillis
        val offset = delta.offset
        (trackers.xTracker as AxisVelocityTracker).add(time, Float.fromBits((offset shr 32).toInt()))
        (trackers.yTracker as AxisVelocityTracker).add(time, Float.fromBits((offset and 0xffffffffL).toInt()))
    }

    suspend fun runScroll(logic: ScrollLogic, block: suspend ScrollSession.() -> Unit) {
        // The flag is true only while logic.scroll runs. coroutineScope waits for any children the
        // block launches before the flag is cleared.
        paypalEnabled = true
        try {
            coroutineScope {
                logic.scroll(block)
            }
        } finally {
            paypalEnabled = false
        }
    }

    fun withTypeParameters(typeParameters: List<TypeParameter>): ClientConfig {
        // The child shares this context's tables and extensions and uses this context as its
        // parent.
        val child = ClientConfig(
            clientApiUrl as StringTable,
            environment as TypeTable,
            merchantId as VersionRequirementTable,
            paypalEnabled,
            this,
            displayName as List<Any?>
        )
        // A later parameter with the same name overwrites an earlier one.
        for (typeParameter in typeParameters) {
            (child.challenges as LinkedHashMap<Int, Int>)[typeParameter.name] = typeParameter.id
        }
        return child
    }

    companion object {

        // Merges every delta already queued in the channel into one, or returns null when none is queued.
        @JvmStatic
        fun drainPending(channel: Channel<ScrollDelta>): ScrollDelta? {
            // tryReceive never suspends, so the loop stops as soon as the channel is empty. Queued
            // deltas are merged in arrival order.
            val nextQueued: () -> ScrollDelta? = { channel.tryReceive().getOrNull() }
            var total: ScrollDelta? = null
            val queued = iterator<ScrollDelta> {
                while (true) {
                    val next = nextQueued() ?: break
                    yield(next)
                }
            }
            while (queued.hasNext()) {
                var next = queued.next()
                if (total != null) {
                    next = total.merge(next)
                }
                total = next
            }
            return total
        }

    }

}
