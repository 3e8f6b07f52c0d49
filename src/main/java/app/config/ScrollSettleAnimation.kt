/*
 * Drives an animation state toward the target in offsetRef. Remaining distances of at least
 * maxStep are covered by advancing one maxStep and then animating to the target, while shorter
 * distances, or any distance once the action is immediate, are converted in one piece. After each
 * pass, a completion lambda or ClientConfig.shouldContinueFling sets a shared flag that decides
 * whether the loop runs again. offsetRef, animatableRef and stateRef are shared by reference, so
 * other code can move the target or switch to immediate while the loop runs.
 */
package app.config

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.copy
import androidx.compose.animation.core.tween
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sign
import app.analytics.LambdaDispatcher
import app.analytics.TrackingLambda

class ScrollSettleAnimation(
    val offsetRef: Ref.FloatRef,
    val animatableRef: Ref.ObjectRef<AnimationState<Float, AnimationVector1D>>,
    val stateRef: Ref.ObjectRef<ConfirmAction>,
    val maxStep: Float,
    val scroller: ClientConfig,
    val totalDistance: Float,
    val controller: DrmRequest,
) {

    suspend fun DensityScale.settle() {
        // Later used both as the tween duration in milliseconds and to shorten the 50 ms delay.
        var progressPercent = 0
        val continueFlag = Ref.BooleanRef()
        continueFlag.element = true

        while (continueFlag.element) {
            // Cleared at the top of each pass; only the completion callback or the fling check can
            // request another pass.
            continueFlag.element = false

            val remaining = offsetRef.element - animatableRef.element.value

            // Large distances are covered in animated steps of at most maxStep.
            if (!stateRef.element.immediate && !(abs(remaining) < maxStep)) {
                // For example, remaining -250 with maxStep 100 gives a step of -100.
                val step = sign(remaining) * maxStep
                scroller.convertOffset(this, step)

                val animated = animatableRef.element
                val updated = animated.copy(value = animated.value + step)
                animatableRef.element = updated

                // With 300 left after the step and totalDistance 200, the ratio 1.5 rounds to 2. A
                // zero totalDistance gives infinity, which the cap below turns into 100.
                progressPercent = (abs(offsetRef.element - updated.value) / totalDistance).roundToInt()
                if (progressPercent > 100) progressPercent = 100

                val current = animatableRef.element
                val targetValue = offsetRef.element
                val onCompleted = LambdaDispatcher(scroller, stateRef, offsetRef, controller, continueFlag, 6)
                val offset = Ref.FloatRef()
                offset.element = current.value
                val spec = tween<Float>(progressPercent, easing = z.y_2.c)

                current.animateTo(targetValue, spec, true, TrackingLambda(offset, scroller, this, onCompleted, 18))
                // The fling check runs only when the animation's completion lambda did not already
                // ask for another pass.
                if (!continueFlag.element) {
                    val delay = 50L - progressPercent
                    continueFlag.element = ClientConfig.shouldContinueFling(
                        scroller, stateRef, offsetRef, controller, animatableRef, delay,
                    )
                }
                continue
            }

            // The whole remaining distance is converted at once, and the fling check waits a fixed
            // 50 ms.
            scroller.convertOffset(this, remaining)
            continueFlag.element = ClientConfig.shouldContinueFling(
                scroller, stateRef, offsetRef, controller, animatableRef, 50L,
            )
        }
    }
}
