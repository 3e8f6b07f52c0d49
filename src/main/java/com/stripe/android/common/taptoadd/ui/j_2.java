/*
 * Zero-argument callback holding a function and an Available cancel button; invoke passes both to
 * TapToAddLayoutKt.f when a is 0, and to TapToAddLayoutKt.c for any other value.
 */
package com.stripe.android.common.taptoadd.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class j_2 implements Function0 {
    public final int a;
    public final TapToAddNavigator.CancelButton.Available c;
    public final Function1 b;

    public j_2(Function1 blockFn, TapToAddNavigator.CancelButton.Available availableCancel, int modeIndex) {
        this.a = modeIndex;
        this.b = blockFn;
        this.c = availableCancel;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return TapToAddLayoutKt.f(this.b, this.c);
            default:
                return TapToAddLayoutKt.c(this.b, this.c);
        }
    }
}
