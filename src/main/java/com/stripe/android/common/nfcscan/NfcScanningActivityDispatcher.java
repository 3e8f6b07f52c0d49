/*
 * Adapts a Function2 callback to one of two static NfcScanningActivity functions chosen by
 * classId. A classId of 0 routes to l, and any other value routes to j. Either one receives the
 * activity, the composer and the int argument.
 */
package com.stripe.android.common.nfcscan;

import g1.o_2;

import kotlin.jvm.functions.Function2;

public final class NfcScanningActivityDispatcher implements Function2 {
    private final int classId;
    private final NfcScanningActivity activity;

    public NfcScanningActivityDispatcher(NfcScanningActivity nfcScanningActivity, int i) {
        this.classId = i;
        this.activity = nfcScanningActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.classId;
        NfcScanningActivity nfcScanningActivity = this.activity;
        o_2 composer = (o_2) obj;
        // The second argument must be a non-null Integer, otherwise the cast or the unboxing
        // throws.
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return NfcScanningActivity.l(nfcScanningActivity, composer, intValue);
            default:
                return NfcScanningActivity.j(nfcScanningActivity, composer, intValue);
        }
    }
}
