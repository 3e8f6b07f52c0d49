/*
 * Runs one of three animation jobs in a coroutine: a picker animation, a range-row delta or
 * release, or a frame loop. Each public constructor fixes kind and stores its arguments in target
 * and source; run dispatches on kind and casts them back.
 */
package ui.animation

import app.callbacks2.DrawLambda
import app.quote.PickerConfig
import app.util11.AnimationRunner
import app.util11.AnimationSpecs
import app.util11.ContextRunner
import app.util11.FrameTiming
import app.util11.RangeRow
import app.util11.ReleaseAnimation
import app.util11.ShelfWriteBlock
import coroutines.ScopeChecks
import n6.i_2
import states.ComposeStates
import kotlinx.coroutines.CoroutineScope as a0_2
import kotlin.coroutines.coroutineContext

/**
 * One of three animation jobs run inside a coroutine scope; the constructor used picks the job.
 */
internal class SliderAnimationCoroutine private constructor(kind: Int, delta: Float, target: Any?, source: Any?) {
    /**
     * Set to 0, 1 or 2 by the public constructors; run treats any value other than 0 and 1 as 2.
     */
    private val kind = kind
    private val delta = delta
    private val target: Any? = target
    private val source: Any? = source

    constructor(config: PickerConfig, delta: Float, spec: AnimationSpecs) : this(0, delta, config, spec)

    constructor(delta: Float, state: RangeRow, entry: i_2) : this(1, delta, state, entry)

    /**
     * The frame-loop job uses no delta and no target.
     */
    constructor(block: ShelfWriteBlock) : this(2, 0f, null, block)

    suspend fun run(scope: a0_2) {
        when (kind) {
            0 -> {
                runAnimations(target as PickerConfig, delta, source as AnimationSpecs)
            }

            1 -> {
                animateDelta(target as RangeRow, delta, source as i_2)
            }

            else -> {
                runLoop(scope, source as ShelfWriteBlock)
            }

        }
    }

    /**
     * A positive delta animates toward the current target state, a zero delta may start a release,
     * and a negative delta does nothing.
     */
    private suspend fun animateDelta(config: RangeRow, delta: Float, entry: i_2) {
        if (delta > 0f) {
            config.animateDelta(delta, config.targetState.value)
        }
        if (delta == 0f) {
            val pending = config.pending
            // Nothing to release when both states already point at the entry
            if (pending != null && !(config.currentState.value == entry && config.targetState.value == entry)) {
                ContextRunner.execute(config.context, ReleaseAnimation(config, entry, pending, null))
            }
        }
    }

    private suspend fun runAnimations(config: PickerConfig, delta: Float, spec: AnimationSpecs) {
        // The config's runner must be an AnimationRunner, or the cast throws.
        val runner = config.runner as AnimationRunner
        runner.animate(delta, spec)
    }

    private suspend fun runLoop(scope: a0_2, block: ShelfWriteBlock) {
        // The frame scale is read once from the scope's context and reused for every frame.
        val scale = FrameTiming.frameScale(scope.coroutineContext)

        // Loops until the scope is no longer active. Each pass waits on the frame clock of the
        // calling coroutine's context and hands it one DrawLambda of block and scale.
        while (ScopeChecks.isActive(scope)) {
            ComposeStates.frameClock(coroutineContext).awaitFrame(
                DrawLambda(
                    block,
                    scale,
                    5
                )
            )
        }

    }
}
