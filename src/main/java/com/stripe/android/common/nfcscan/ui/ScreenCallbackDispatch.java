/*
 * Wraps a one-argument callback in a no-argument function and, on invoke, hands that callback to
 * one of fourteen screen helpers chosen by the variant, returning whatever the helper returns.
 * Variant 0 goes to the NFC scanning screen, 1 to 7 to the customer sheet screen, 8 and 9 to the
 * wallet screen, 10 and 11 to the mandate form, and 12 and 13 to the CVC recollection screen.
 */
package com.stripe.android.common.nfcscan.ui;

import com.stripe.android.customersheet.ui.CustomerSheetScreenKt;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationFormKt;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Shared lambda class: variant selects which screen callback receives the captured function.
public final class ScreenCallbackDispatch implements Function0 {
    public final Function1 callback;
    public final int variant;

    /**
     * Unlike the other dispatch classes here, the variant comes first, so new
     * ScreenCallbackDispatch(3, onChange) routes to case 3.
     */
    public ScreenCallbackDispatch(int i, Function1 function1) {
        this.variant = i;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return NfcScanningScreenKt.c(this.callback);
            case 1:
                return CustomerSheetScreenKt.q(this.callback);
            case 2:
                return CustomerSheetScreenKt.h(this.callback);
            case 3:
                return CustomerSheetScreenKt.n(this.callback);
            case 4:
                return CustomerSheetScreenKt.k(this.callback);
            case 5:
                return CustomerSheetScreenKt.p(this.callback);
            case 6:
                return CustomerSheetScreenKt.d(this.callback);
            case 7:
                return CustomerSheetScreenKt.s(this.callback);
            case 8:
                return WalletScreenKt.m(this.callback);
            case 9:
                return WalletScreenKt.j(this.callback);
            case 10:
                return BacsMandateConfirmationFormKt.e(this.callback);
            case 11:
                return BacsMandateConfirmationFormKt.b(this.callback);
            case 12:
                return CvcRecollectionScreenKt.e(this.callback);
            case 13:
                return CvcRecollectionScreenKt.p(this.callback);
            // Any variant outside 0 to 13 calls the captured function directly with an empty
            // string and returns Unit instead of delegating.
            default:
                this.callback.invoke("");
                return Unit.INSTANCE;
        }
    }
}
