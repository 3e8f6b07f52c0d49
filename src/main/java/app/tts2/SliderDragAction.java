/*
 * Callback that hides the full player, then snaps the left value to one of two bounds. It clamps
 * the right value into its range and reports both values, rounded, as a CapsulePosition.
 */
package app.tts2;

import androidx.compose.runtime.MutableFloatState;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SliderDragAction implements Function0 {
    public final float startX;
    public final float endX;
    public final float leftBound;
    public final float rightBound;
    public final float minValue;
    public final float maxValue;
    public final Function1 onValueChange;
    public final MutableFloatState leftState;
    public final MutableFloatState rightState;

    public SliderDragAction(float startX, float endX, float leftBound, float rightBound, float minValue, float maxValue, Function1 onValueChange, MutableFloatState leftState, MutableFloatState rightState) {
        this.startX = startX;
        this.endX = endX;
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.onValueChange = onValueChange;
        this.leftState = leftState;
        this.rightState = rightState;
    }

    @Override
    public final Object invoke() {
        // Hiding happens before any state is written, so it takes effect even if a later step
        // throws.
        TtsUiCoordinator.INSTANCE.setFullPlayerVisible(false);
        MutableFloatState leftValue = this.leftState;
        // Picks leftBound when startX/2 plus the current left value is below endX/2, and
        // rightBound otherwise. For example, startX 100, endX 300 and left 80 give 130 < 150, so
        // leftBound is chosen.
        leftValue.setFloatValue((this.startX / 2.0f) + leftValue.getFloatValue() < this.endX / 2.0f ? this.leftBound : this.rightBound);
        MutableFloatState rightValue = this.rightState;
        // coerceIn throws IllegalArgumentException if minValue exceeds maxValue.
        rightValue.setFloatValue(RangesKt.coerceIn(rightValue.getFloatValue(), this.minValue, this.maxValue));
        int leftRounded = MathKt.roundToInt(leftValue.getFloatValue());
        int rightRounded = MathKt.roundToInt(rightValue.getFloatValue());
        // The third value is the rounded gap from the clamped right value to maxValue. For
        // example, maxValue 500 and right 420.4 give 80. roundToInt throws on NaN.
        CapsulePosition position = new CapsulePosition(leftRounded, rightRounded, MathKt.roundToInt(this.maxValue - rightValue.getFloatValue()));
        this.onValueChange.invoke(position);
        return Unit.INSTANCE;
    }
}
