/*
 * Exposes two static helpers of EmbeddedNavigator.Screen.Form as a Kotlin Function0, and applies
 * the chosen one to the stored form on each invocation.
 */
package com.stripe.android.paymentelement.embedded.sheet;

import kotlin.jvm.functions.Function0;

public final class FormScreenSupplier implements Function0 {
    public final int which;
    public final EmbeddedNavigator.Screen.Form form;

    public FormScreenSupplier(EmbeddedNavigator.Screen.Form form, int i) {
        this.which = i;
        this.form = form;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Index 0 calls i; any other index calls b.
        switch (this.which) {
            case 0:
                return EmbeddedNavigator.Screen.Form.i(this.form);
            default:
                return EmbeddedNavigator.Screen.Form.b(this.form);
        }
    }
}
