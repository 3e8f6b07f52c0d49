/*
 * Adapts two static EmbeddedSheetActivity methods to the Kotlin two-argument function type, so
 * that one class serves both. The which value fixed at construction picks the target, and each
 * call forwards the held activity with the unpacked arguments.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import g1.o_2;

import kotlin.jvm.functions.Function2;

public final class EmbeddedSheetActivityBiFunction implements Function2 {
    public final int which;
    public final EmbeddedSheetActivity activity;

    public EmbeddedSheetActivityBiFunction(EmbeddedSheetActivity embeddedSheetActivity, int i) {
        this.which = i;
        this.activity = embeddedSheetActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.which;
        // The first argument is cast to o_2 and the second is unboxed from Integer. A wrong type
        // throws ClassCastException, and a null second argument throws NullPointerException.
        o_2 composer = (o_2) composerArg;
        int intValue = ((Integer) changedArg).intValue();
        // Only 0 selects s; any other value, such as 1 or -5, reaches w.
        switch (i) {
            case 0:
                return EmbeddedSheetActivity.s(this.activity, composer, intValue);
            default:
                return EmbeddedSheetActivity.w(this.activity, composer, intValue);
        }
    }
}
