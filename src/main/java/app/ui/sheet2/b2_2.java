/*
 * Links nested scrolling to the sheet's anchored state in f2_2: scroll deltas move the offset, and
 * fling velocities go to the callback. Only the axis given by orientation is read, and consumed
 * amounts are reported on that axis alone. Scroll is taken only for source 1. Before children
 * scroll, only negative deltas are taken; after them, any remaining delta is. Velocity is reported
 * to the callback before a fling only while the offset is above an anchor-derived limit, and
 * always after one.
 */
package app.ui.sheet2;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class b2_2 implements n2.a_2 {
    public final f2_2 a;
    public final Function1 b;
    public final androidx.compose.foundation.gestures.Orientation c;

    public b2_2(f2_2 state, Function1 callback, androidx.compose.foundation.gestures.Orientation orientation) {
        this.a = state;
        this.b = callback;
        this.c = orientation;
    }

    @Override
    public final long T(long available, int source) {
        androidx.compose.foundation.gestures.Orientation horizontal = androidx.compose.foundation.gestures.Orientation.Horizontal;
        androidx.compose.foundation.gestures.Orientation orientation = this.c;
        float delta;
        if (orientation == horizontal) {
            delta = a2.b_2.e(available);
        } else {
            delta = a2.b_2.f(available);
        }
        float zero = 0.0F;
        // Positive deltas and other sources are left for the children. Example: vertical, y = -30,
        // previous offset 200; if e returns 170, consumed is -30 and the result is (0, -30).
        if (delta < 0.0F && source == 1) {
            j_2 anchored = a.b;
            float newOffset = anchored.e(delta);
            g1.i1_2 offsetState = anchored.i;
            // A NaN offset counts as 0 here, so the first move reports the whole new offset as
            // consumed.
            float previous = Float.isNaN(offsetState.p()) ? 0.0F : offsetState.p();
            offsetState.v(newOffset);
            float consumed = newOffset - previous;
            return jc.b_2.b(orientation == horizontal ? consumed : 0.0F, orientation == androidx.compose.foundation.gestures.Orientation.Vertical ? consumed : zero);
        }
        return 0L;
    }

    @Override
    public final Object d0(long available, Continuation continuation) {
        float velocity;
        if (c == androidx.compose.foundation.gestures.Orientation.Horizontal) {
            velocity = s3.r.b(available);
        } else {
            velocity = s3.r.c(available);
        }
        f2_2 state = this.a;
        float currentOffset = state.b.f();
        Float anchorValue = ws.q_2.D0((Iterable) state.b.d().a.values());
        // If D0 finds no value, the limit is NaN, every comparison with it is false, and the fling
        // is never claimed.
        float limit = anchorValue != null ? anchorValue.floatValue() : Float.NaN;
        // Only a negative velocity while the offset is still above the limit is sent to the
        // callback, and then all of available is reported as consumed.
        if (velocity < 0.0F && currentOffset > limit) {
            Float boxed = new Float(velocity);
            this.b.invoke(boxed);
        } else {
            available = 0L;
        }
        return new s3.r(available);
    }

    @Override
    public final long i0(int source, long consumed, long available) {
        if (source == 1) {
            j_2 anchored = a.b;
            androidx.compose.foundation.gestures.Orientation horizontal = androidx.compose.foundation.gestures.Orientation.Horizontal;
            androidx.compose.foundation.gestures.Orientation orientation = this.c;
            float newOffset = anchored.e(orientation == horizontal ? a2.b_2.e(available) : a2.b_2.f(available));
            g1.i1_2 offsetState = anchored.i;
            float previous = Float.isNaN(offsetState.p()) ? 0.0F : offsetState.p();
            offsetState.v(newOffset);
            float delta = newOffset - previous;
            return jc.b_2.b(orientation == horizontal ? delta : 0.0F, orientation == androidx.compose.foundation.gestures.Orientation.Vertical ? delta : 0.0F);
        }
        return 0L;
    }

    @Override
    public final Object o(long consumed, long available, Continuation continuation) {
        float velocity = c == androidx.compose.foundation.gestures.Orientation.Horizontal ? s3.r.b(available) : s3.r.c(available);
        Float boxed = new Float(velocity);
        b.invoke(boxed);
        return new s3.r(available);
    }
}
