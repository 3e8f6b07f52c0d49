package app.ui

import androidx.compose.animation.core.AnimationVector1D
import app.util11.DraggableState
import app.config.AnimationState
import app.lazylist.FloatDecaySpec
import app.util8.BaseValue
import app.unit.Anchors
import app.holder.StateHolder
import app.render.BrushSpec
import app.render.CanvasStyle
import app.render.RenderScope
import app.resources.ResourceUtils
import app.reporting.TaskHandler

/** Members of SheetStateLambda that nothing in the app builds or calls (no constructor call with kinds 0-2, no caller
 * of the AnimationState constructor); moved out unchanged: they are copies of Compose Material sheet-anchor,
 * animation and draggable internals (SheetState, AnchorMapBuilder, AnimationState, DraggableState, FloatDecaySpec).
 * Kind 3 (Compose's cursor-handle draw: CanvasStyle, BrushSpec, RenderScope, ResourceUtils exist nowhere) is built only
 * by ReaderActionLambda kind 11, which only ComposableLambdaDispatcher(3) builds, which only app/compose/RenderLayer.java
 * builds (referenced nowhere). */
private class SheetStateLambdaPending {
    private val kind: Int
    private val threshold: Float
    private val state: Any
    private val source: Any

    /**
     * This constructor always produces the frame-callback variant, kind 1.
     */
    constructor(state: AnimationState, threshold: Float, source: (Float) -> Unit) {
        this.kind = 1
        this.threshold = threshold
        this.state = state
        this.source = source
    }

    @Suppress("UNCHECKED_CAST")
    fun invoke(p1: Any?): Any = when (kind) {
        0 -> {
            val sheetState = state as SheetState
            val anchors = source as Anchors
            val builder = p1 as AnchorMapBuilder
            val values = builder.values
            val valuesAlias = builder.values
            val limit = threshold
            
            values[SheetValue.Hidden] = limit
            // Half-expanded sits at half the limit: limit 1000 gives 500, added only when the
            // measured height exceeds 500 and half-expanded is not skipped.
            val halfExpanded = limit / 2f
            // The low 32 bits of the packed size hold the height.
            if (!sheetState.isSkipHalfExpanded && anchors.packedValue.toInt().toFloat() > halfExpanded) {
                valuesAlias[SheetValue.HalfExpanded] = halfExpanded
            }
            
            // A zero height adds no Expanded anchor; otherwise Expanded is limit minus height,
            // floored at 0, e.g. limit 1000 and height 1200 give 0.
            val anchorValue = anchors.packedValue.toInt()
            if (anchorValue != 0) {
                valuesAlias[SheetValue.Expanded] = Math.max(0f, limit - anchorValue)
            }
            Unit
        }
        1 -> {
            val animationState = state as AnimationState
            val onUpdate = source as (Float) -> Unit
            val frameTime = p1 as Long
            
            // The first frame seeds lastFrameTime so elapsed time starts at zero.
            if (animationState.lastFrameTime == Long.MIN_VALUE) {
                animationState.lastFrameTime = frameTime
            }
            val initialValue = animationState.velocity
            val initialAnim = AnimationVector1D(initialValue)
            val durationScale = threshold
            
            // A zero scale would divide by zero, so the spec's whole duration is used and the
            // value lands on its end state at once.
            val playTime = if (durationScale == 0f) {
                animationState.spec.getDurationNanos(AnimationVector1D(initialValue), AnimationState.targetVector, animationState.animation)
            } else {
                // Elapsed nanoseconds are divided by the scale, e.g. 16 ms at scale 2 becomes 8 ms
                // of play time.
                BaseValue.roundDoubleToLong((frameTime - animationState.lastFrameTime) / durationScale)
            }
            
            val calculatedValue = (animationState.spec.getValueFromNanos(playTime, initialAnim, AnimationState.targetVector, animationState.animation) as AnimationVector1D).value
            
            animationState.animation = animationState.spec.getVelocityFromNanos(playTime, initialAnim, AnimationState.targetVector, animationState.animation) as AnimationVector1D
            animationState.lastFrameTime = frameTime
            // The reported change is old value minus new value.
            val delta = animationState.velocity - calculatedValue
            animationState.velocity = calculatedValue
            onUpdate.invoke(delta)
            Unit
        }
        2 -> {
            val target = state as kotlin.jvm.internal.Ref.FloatRef
            val decayer = source as FloatDecaySpec
            val draggable = p1 as DraggableState
            
            // Clamps toward zero: a positive threshold yields min(threshold, current), a negative
            // one max(threshold, current), e.g. threshold 30 and current 12 give 12.
            var bounded = threshold
            if (bounded > 0f) {
                val currentX = (draggable.valueState.value as Number).toFloat()
                if (!(currentX > bounded)) bounded = currentX
            } else if (bounded < 0f) {
                val currentX = (draggable.valueState.value as Number).toFloat()
                if (!(currentX < bounded)) bounded = currentX
            } else {
                bounded = 0f
            }
            
            val delta = bounded - target.element
            // Animation stops when scrollBy consumed less than asked or the draggable value moved
            // away from the bound.
            if (delta != decayer.scrollBy(delta) || bounded != (draggable.valueState.value as Number).toFloat()) {
                draggable.cancelAnimation()
            }
            // The target advances by the full requested delta even if scrollBy consumed less.
            val updatedCurrent = target.element + delta
            target.element = updatedCurrent
            Unit
        }
        else -> {  // kind 3
            val targetX = threshold
            val canvasStyle = state as CanvasStyle
            val brushSpec = source as BrushSpec
            val renderScope = p1 as RenderScope
            
            // Content is drawn before save so the translation applies only to the overlay.
            renderScope.drawContent()
            val nodeScope = renderScope.drawScope
            val iNodeState = nodeScope.context
            val stateHolder = iNodeState.currentSize()
            val penScope = iNodeState.canvas()
            
            penScope.save()
            try {
                val taskHandler = iNodeState.handler as TaskHandler
                taskHandler.translate(targetX, 0f)
                val transformProvider = taskHandler.holder as StateHolder
                val transformScope = transformProvider.canvas()
                // Apply the matrix around a zero pivot.
                transformScope.translate(Float.fromBits(0), Float.fromBits(0))
                transformScope.applyMatrix()
                transformScope.translate(-Float.fromBits(0), -Float.fromBits(0))
                nodeScope.draw(canvasStyle, brushSpec)
            } finally {
                // Restoring in finally keeps the canvas state balanced even if drawing throws.
                ResourceUtils.restore(iNodeState, stateHolder)
            }
            Unit
        }
    }
}
