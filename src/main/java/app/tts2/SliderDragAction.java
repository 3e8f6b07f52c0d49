package app.tts2;

import com.google.android.gms.internal.measurement.b4_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Hides the full player, snaps the left value to one of two bounds, updates the right value, then
 * reports a CapsulePosition.
 */
public final class SliderDragAction implements Function0 {
    public final float startX;
    public final float endX;
    public final float leftBound;
    public final float rightBound;
    public final float minValue;
    public final float maxValue;
    public final Function1 onValueChange;
    public final g1.a1_2 leftState;
    public final g1.a1_2 rightState;

    public SliderDragAction(float startX, float endX, float leftBound, float rightBound, float minValue, float maxValue, Function1 onValueChange, g1.a1_2 leftState, g1.a1_2 rightState) {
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
        TtsUiCoordinator.setFullPlayerVisible(false);
        g1.i1_2 leftValue = (g1.i1_2) this.leftState;
        // The test is strict less-than, so a tie goes to rightBound. Example: startX 100, endX 400
        // and left 120 give 50 + 120 = 170 < 200, so the value becomes leftBound.
        leftValue.v((this.startX / 2.0f) + leftValue.p() < this.endX / 2.0f ? this.leftBound : this.rightBound);
        g1.i1_2 rightValue = (g1.i1_2) this.rightState;
        rightValue.v(b4_2.k(rightValue.p(), this.minValue, this.maxValue));
        int leftRounded = nt.a_2.E(leftValue.p());
        int rightRounded = nt.a_2.E(rightValue.p());
        // Built after both writes, so it carries the new values. The third field is maxValue minus
        // the updated right value, rounded by E.
        CapsulePosition position = new CapsulePosition(leftRounded, rightRounded, nt.a_2.E(this.maxValue - rightValue.p()));
        this.onValueChange.invoke(position);
        return Unit.INSTANCE;
    }
}
