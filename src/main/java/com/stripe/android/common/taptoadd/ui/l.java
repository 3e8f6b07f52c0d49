/*
 * Zero-argument callback bound to one CardAdded screen. invoke calls CardAdded.l for mode 0,
 * CardAdded.r for mode 1 and CardAdded.i for any other value, passing the screen each time.
 */
package com.stripe.android.common.taptoadd.ui;

import kotlin.jvm.functions.Function0;

public final class l implements Function0 {
    public final int a;
    public final TapToAddNavigator.Screen.CardAdded b;

    public l(TapToAddNavigator.Screen.CardAdded cardAdded, int i) {
        this.a = i;
        this.b = cardAdded;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return TapToAddNavigator.Screen.CardAdded.l(this.b);
            case 1:
                return TapToAddNavigator.Screen.CardAdded.r(this.b);
            default:
                return TapToAddNavigator.Screen.CardAdded.i(this.b);
        }
    }
}
