/*
 * Holds a sheet's state: the skip flag, the j_2 anchored state and a density. The target-value
 * methods all funnel through a, which hands the move to o0_2.j. Each returns COROUTINE_SUSPENDED
 * while the move is pending and Unit once it is done.
 */
package app.ui.sheet2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class f2_2 {
    public final boolean a;
    public final j_2 b;
    public s3.c_2 c;

    public f2_2(boolean skipPartiallyExpanded, s3.c_2 density, SheetValue initialValue, Function1 confirmValueChange) {
        a = skipPartiallyExpanded;
        // PartiallyExpanded can never be the starting state when skipping is on, so the anchored
        // state is never built in a state it could not return to.
        if (skipPartiallyExpanded && initialValue == SheetValue.PartiallyExpanded) {
            throw new IllegalArgumentException("The initial value must not be set to PartiallyExpanded if skipPartiallyExpanded is set to true.");
        }
        z.b1_2 spec = b_2.a;
        // Both callbacks capture this before c is set, so any callback run while j_2 is being
        // built would see c as null.
        b = new j_2(initialValue, new a1_2(this, 1), new d00.h_2(7, this), confirmValueChange);
        c = density;
    }

    public static Object a(f2_2 state, SheetValue target, kotlin.coroutines.jvm.internal.SuspendLambda continuation) {
        j_2 anchored = state.b;
        // The third argument is read from anchored.j at call time. COROUTINE_SUSPENDED is passed
        // up unchanged so the caller's coroutine resumes later.
        Object result = o0_2.j(anchored, target, anchored.j.p(), continuation);
        if (result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final Object b(kotlin.coroutines.jvm.internal.SuspendLambda continuation) {
        Object result = a(this, SheetValue.Hidden, continuation);
        if (result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final boolean c() {
        // True for both Expanded and PartiallyExpanded; the current value is read from b.f.
        return b.f.getValue() != SheetValue.Hidden;
    }

    public final Object d(kotlin.coroutines.jvm.internal.SuspendLambda continuation) {
        // The check runs before any animation starts, so a rejected call leaves the sheet where it
        // is.
        if (a) {
            throw new IllegalStateException("Attempted to animate to partial expanded when skipPartiallyExpanded was enabled. Set skipPartiallyExpanded to false to use this function.");
        }
        Object result = a(this, SheetValue.PartiallyExpanded, continuation);
        if (result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
