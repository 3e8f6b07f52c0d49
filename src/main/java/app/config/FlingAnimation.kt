package app.config

import kotlin.jvm.internal.Ref
import units.PackedVelocity

/**
 * Builds the fling block run inside a scroll session. The velocity left over after
 * the fling is written back into [result] along the logic's orientation.
 */
fun flingAnimation(logic: ScrollLogic, result: Ref.LongRef, available: Long): suspend ScrollSession.() -> Unit = {
    val flingScope = FlingScrollScope(0, logic, this)
    val flinger = logic.flingBehavior
    val previous = result.element
    val orientation = logic.orientation
    val velocity = logic.reverse(
        if (orientation == Axis.Horizontal) PackedVelocity.x(available) else PackedVelocity.y(available)
    )
    val remaining = logic.reverse(flinger.fling(flingScope, velocity))
    // The mask selects which component keeps its previous value.
    result.element = if (logic.orientation == Axis.Horizontal) {
        // reverse on both sides keeps the fling in the logic's direction. The leftover goes into x
        // when horizontal and into y when vertical.
        PackedVelocity.copy(previous, 2, remaining, 0.0f)
    } else {
        PackedVelocity.copy(previous, 1, 0.0f, remaining)
    }
}
