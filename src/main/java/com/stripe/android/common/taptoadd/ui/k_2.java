/*
 * Two-argument callback that captures a function, a modifier and two ints. When invoked with a
 * composer and an int, it forwards all of them to TapToAddLayoutKt.e in mode 0, and to
 * PollingScreenKt.f in any other mode.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.paymentsheet.paymentdatacollection.polling.PollingScreenKt;

import g1.o_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.modifier.Modifier2;

public final class k_2 implements Function2 {
    public final int a;
    public final Function0 b;
    public final Modifier2 c;
    public final int d;
    public final int e;

    /**
     * The two constructors take the same types in a different order, and that order alone sets the
     * mode: modifier first gives mode 0, callback first gives mode 1.
     */
    public k_2(Modifier2 modifier, Function0 callback, int changed, int changedAlt) {
        this.a = 0;
        this.c = modifier;
        this.b = callback;
        this.d = changed;
        this.e = changedAlt;
    }

    public k_2(Function0 callback, Modifier2 modifier, int changed, int changedAlt) {
        this.a = 1;
        this.b = callback;
        this.c = modifier;
        this.d = changed;
        this.e = changedAlt;
    }

    /**
     * The captured ints d and e always go before the composer, and the call's own int goes last; a
     * null obj2 throws NullPointerException when it is unboxed.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.a) {
            case 0: {
                o_2 composer = (o_2) obj;
                int intValue = (Integer) obj2;
                return TapToAddLayoutKt.e(this.b, this.c, this.d, this.e, composer, intValue);
            }
            default: {
                o_2 composer = (o_2) obj;
                int intValue = (Integer) obj2;
                return PollingScreenKt.f(this.b, this.c, this.d, this.e, composer, intValue);
            }
        }
    }
}
