/*
 * Zero-argument callback bound to one Confirmation screen. invoke calls Confirmation.p for mode 0,
 * Confirmation.k for mode 1 and Confirmation.l for any other value, passing the screen each time.
 */
package com.stripe.android.common.taptoadd.ui;

import kotlin.jvm.functions.Function0;

public final class m implements Function0 {
    public final int a;
    public final TapToAddNavigator.Screen.Confirmation b;

    public m(TapToAddNavigator.Screen.Confirmation confirmation, int i) {
        this.a = i;
        this.b = confirmation;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return TapToAddNavigator.Screen.Confirmation.p(this.b);
            case 1:
                return TapToAddNavigator.Screen.Confirmation.k(this.b);
            default:
                return TapToAddNavigator.Screen.Confirmation.l(this.b);
        }
    }
}
