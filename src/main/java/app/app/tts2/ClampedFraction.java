package app.tts2;

import com.google.android.gms.internal.measurement.b4_2;

import kotlin.jvm.functions.Function0;

/**
 * Each invocation passes the stored fraction with the bounds 0 and 1 to k.
 */
public final class ClampedFraction implements Function0 {
    public final float fraction;

    public ClampedFraction(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public final Object invoke() {
        return b4_2.k(this.fraction, 0.0f, 1.0f);
    }
}
