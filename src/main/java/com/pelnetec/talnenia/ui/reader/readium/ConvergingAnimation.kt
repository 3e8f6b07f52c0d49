package com.pelnetec.talnenia.ui.reader.readium

import kotlin.jvm.internal.Ref

/**
 * Runs the delegate fling and, while the scope wrapper reports an edge clamp or an alignment
 * change, asks the matching callback whether to run it again with the remaining velocity,
 * at most [maxIterations] more times.
 */
internal class ConvergingAnimation(
    val delegate: d0.k_2,
    val step: (Float) -> Any?,
    val continueCondition: suspend (Float) -> Boolean,
    val onStep: (Float) -> Any?,
    val valueProvider: () -> Any?,
    val shouldContinue: suspend (Float, Any?) -> Boolean
) : d0.q0_2 {

    val maxIterations = 4

    override suspend fun a(scope: d0.r1_2, initialVelocity: Float): Float {
        var velocity = initialVelocity
        var iteration = 0
        while (true) {
            val changedByEdge = Ref.BooleanRef()
            val changedByAlignment = Ref.BooleanRef()
            // Reset to an empty list on every pass, so the alignment callback sees that unless the
            // wrapper sets it.
            val finalMarker = Ref.ObjectRef<Any?>().apply { element = emptyList<Any?>() }
            val edgeAwareState = SnapPositionFunction(this, changedByEdge, scope, changedByAlignment, finalMarker)
            velocity = delegate.a(edgeAwareState, velocity)
            // With maxIterations 4 the delegate runs at most 5 times.
            if (!changedByEdge.element && !changedByAlignment.element || velocity == 0.0f || iteration >= maxIterations) {
                return velocity
            }
            // An edge clamp takes precedence when both flags are set.
            val continueSettle = if (changedByEdge.element) {
                continueCondition(velocity)
            } else {
                shouldContinue(velocity, finalMarker.element)
            }
            if (!continueSettle) return velocity
            iteration++
        }
    }
}
