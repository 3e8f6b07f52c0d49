/*
 * Calls one of four composables that take a no-argument callback, chosen by the variant set at
 * construction. The first three variants forward the invoke Integer and the captured changed
 * value. The last variant builds its flags from changed instead.
 */
package com.stripe.android.common.nfcscan.ui;

import com.stripe.android.paymentsheet.addresselement.EnterManuallyTextKt;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutUIKt;

import redeem.RedeemBookScreenKt;

import g1.ComposeStates;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Shared lambda class: variant selects which composable is invoked with the callback.
public final class NfcComposableSwitch implements Function2 {
    public final Function0 callback;
    public final int variant;
    public final int changed;

    /**
     * The variant is the second argument, so new NfcComposableSwitch(0, 2, onClick) stores changed
     * 0 and picks variant 2.
     */
    public NfcComposableSwitch(int i, int i2, Function0 function0) {
        this.variant = i2;
        this.callback = function0;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        int intValue;
        switch (this.variant) {
            case 0:
                intValue = ((Integer) p1).intValue();
                return NfcCloseButtonKt.b(this.callback, this.changed, (Composer) p0, intValue);
            case 1:
                intValue = ((Integer) p1).intValue();
                return EnterManuallyTextKt.b(this.callback, this.changed, (Composer) p0, intValue);
            case 2:
                intValue = ((Integer) p1).intValue();
                return PaymentMethodVerticalLayoutUIKt.f(this.callback, this.changed, (Composer) p0, intValue);
            // Any variant other than 0, 1 or 2 lands here. p1 is cast but not used. changed gets
            // its lowest bit set, so 4 becomes 5, and then passes through
            // ComposeStates.changedFlags.
            default:
                ((Integer) p1).intValue();
                RedeemBookScreenKt.TopBar(this.callback, (Composer) p0, ComposeStates.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
