/*
 * Wraps composable content in one of two theme functions. The variant is chosen at construction,
 * and the Composer and boxed Integer arrive when invoke is called.
 */
package com.stripe.android.common.nfcscan.ui;

import com.stripe.android.uicore.StripeThemeKt;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Shared lambda class: variant selects which theme wraps the content.
public final class NfcThemeDispatch implements Function2 {
    public final Function2 content;
    public final int variant;
    public final int changed;

    /**
     * The variant is the second argument. Variant 0 calls NfcScanningThemeKt.a, and any other
     * value, such as 1 or -1, calls the theme function in the uicore package.
     */
    public NfcThemeDispatch(int i, int i2, Function2 function2) {
        this.variant = i2;
        this.content = function2;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        switch (this.variant) {
            case 0:
                return NfcScanningThemeKt.a(this.content, this.changed, (Composer) p0, ((Integer) p1).intValue());
            default:
                return StripeThemeKt.m(this.content, this.changed, (Composer) p0, ((Integer) p1).intValue());
        }
    }
}
