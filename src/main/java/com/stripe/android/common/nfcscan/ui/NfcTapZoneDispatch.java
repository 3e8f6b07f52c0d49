/*
 * Computes a value from a captured TapZone when called with no arguments, using the variant to
 * choose among four NfcScanningScreenKt functions. Variants 0, 1 and 2 each have their own branch,
 * and every other value, negatives included, falls to the last one.
 */
package com.stripe.android.common.nfcscan.ui;

import com.stripe.android.common.nfcscan.tapzone.TapZone;

import kotlin.jvm.functions.Function0;

// Shared lambda class: variant selects which tap zone value is computed.
public final class NfcTapZoneDispatch implements Function0 {
    public final TapZone tapZone;
    public final int variant;

    public NfcTapZoneDispatch(TapZone tapZone, int i) {
        this.variant = i;
        this.tapZone = tapZone;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return NfcScanningScreenKt.a(this.tapZone);
            case 1:
                return NfcScanningScreenKt.h(this.tapZone);
            case 2:
                return NfcScanningScreenKt.i(this.tapZone);
            default:
                return NfcScanningScreenKt.f(this.tapZone);
        }
    }
}
