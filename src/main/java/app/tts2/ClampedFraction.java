package app.tts2;

import kotlin.ranges.RangesKt;

import kotlin.jvm.functions.Function0;

/**
 * Each invocation returns the stored fraction clamped to the bounds 0 and 1.
 */
public final class ClampedFraction implements Function0 {
    public final float fraction;

    public ClampedFraction(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public final Object invoke() {
        return RangesKt.coerceIn(this.fraction, 0.0f, 1.0f);
    }
}
