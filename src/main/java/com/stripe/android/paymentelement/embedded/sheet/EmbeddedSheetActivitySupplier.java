/*
 * Wraps four no-argument static EmbeddedSheetActivity methods as a Kotlin Function0. It picks one
 * by the which index fixed at construction and passes the held activity on every invocation.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import kotlin.jvm.functions.Function0;

public final class EmbeddedSheetActivitySupplier implements Function0 {
    public final int which;
    public final EmbeddedSheetActivity activity;

    public EmbeddedSheetActivitySupplier(EmbeddedSheetActivity embeddedSheetActivity, int i) {
        this.which = i;
        this.activity = embeddedSheetActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Indices 0, 1 and 2 pick v, n and t; every other value, including 3 or a negative number,
        // reaches m.
        switch (this.which) {
            case 0:
                return EmbeddedSheetActivity.v(this.activity);
            case 1:
                return EmbeddedSheetActivity.n(this.activity);
            case 2:
                return EmbeddedSheetActivity.t(this.activity);
            default:
                return EmbeddedSheetActivity.m(this.activity);
        }
    }
}
